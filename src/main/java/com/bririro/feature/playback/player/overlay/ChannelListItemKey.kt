/*
 * Turns an (index, channel) key function into the index-only key a lazy list takes. It also shows
 * a channel list that keys its rows by channel id. All of that list's rows share one content type,
 * so they can reuse each other's compositions.
 */
package com.bririro.feature.playback.player.overlay

import com.bririro.domain.model.Channel
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable

internal class ChannelListItemKey(
    private val key: (Int, Channel) -> Any,
    private val items: List<Channel>,
) : (Int) -> Any {
    /**
     * items[i] throws for an out-of-range index before key runs.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}


@Composable
internal fun ChannelList(
    channels: List<Channel>,
    onOverlayInteracted: () -> Unit,
    onSelectChannel: (Channel) -> Unit,
    onDismiss: () -> Unit,
    channelNumbersById: Map<Long, Int>
) {
    LazyColumn {
        itemsIndexed(
            items = channels,
            key = { _, channel -> channel.id },
            contentType = { _, _ -> "recent_channel" }
        ) { _, channel ->
            ChannelListItemContent(
                channel = channel,
                onOverlayInteracted = onOverlayInteracted,
                onSelectChannel = onSelectChannel,
                onDismiss = onDismiss,
                channelNumbersById = channelNumbersById
            )
        }
    }
}
