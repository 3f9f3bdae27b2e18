/*
 * Adds a series to a group through the shared VOD membership helper, then stores the returned
 * memberships as the selected group in UI state.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.vod.updateVodGroupMembership
import kotlinx.coroutines.flow.update

internal suspend fun SeriesViewModel.addToGroup(series: Series, group: Category) {
    // Passing included = true makes this an add, and the stream id comes from selectedRawSeriesId
    // rather than from series.id.
    val memberships = updateVodGroupMembership(
        providerId = series.providerId,
        streamId = selectedRawSeriesId(series),
        groupId = group.id,
        contentType = ContentType.SERIES,
        included = true,
        favoriteRepository = favoriteRepository
    )
    _uiState.update {
        it.copy(
                selectedGroup = memberships
            )
    }
}
