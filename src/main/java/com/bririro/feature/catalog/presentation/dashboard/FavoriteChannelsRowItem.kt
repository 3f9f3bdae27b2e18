/*
 * Draws one favorite channel in a lazy row. The channel is looked up by index and wrapped with the
 * callback in a FavoriteChannelClick. That handler is remembered, then handed to
 * FavoriteChannelLogoCard.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.bririro.domain.model.Channel

internal class FavoriteChannelsRowItem(
    private val items: List<Channel>,
    private val onChannelClick: (Channel) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            val channel = items[index]
            // Keying on both the callback and the channel reuses the same click object across
            // recompositions and builds a new one when either changes.
            val onClick = remember(onChannelClick, channel) {
                FavoriteChannelClick(onChannelClick, channel)
            }
            FavoriteChannelLogoCard(
                channel = channel,
                onClick = onClick,
            )
        }
    }
}
