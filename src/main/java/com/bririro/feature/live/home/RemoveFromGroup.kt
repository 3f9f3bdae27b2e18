/*
 * Removes a live channel from a category's favorite group, then dismisses the dialog and posts a
 * confirmation naming both.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import kotlinx.coroutines.flow.update

internal suspend fun HomeViewModel.removeChannelFromGroup(category: Category, channel: Channel) {
    favoriteRepository.removeFavorite(
        providerId = channel.providerId,
        contentId = channel.id,
        contentType = ContentType.LIVE,
        // Group favorites are keyed by the negated category id.
        groupId = -category.id
    )
    // Reached only after removal returns; a thrown exception skips the dismissal and message.
    onDismissDialog()
    _uiState.update { it.copy(userMessage = "Removed ${channel.name} from ${category.name}") }
}
