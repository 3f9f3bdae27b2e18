/*
 * Adapts isLocked into a (Channel) -> Boolean using the channel's category id, adult flag and
 * user-protection flag.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.runtime.State
import com.bririro.domain.model.Channel

private class ChannelIsLocked(
    private val uiState: State<SearchUiState>
) : (Channel) -> Boolean {
    override fun invoke(channel: Channel): Boolean = isLocked(uiState, channel.categoryId, channel.isAdult, channel.isUserProtected)
}
