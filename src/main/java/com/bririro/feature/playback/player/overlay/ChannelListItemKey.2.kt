package com.bririro.feature.playback.player.overlay

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import com.bririro.domain.model.Channel

/**
 * Renders the given channels in list order; each row gets its number from channelNumbersById.
 */
@Composable
internal fun ChannelList(
    channels: List<Channel>,
    onOverlayInteracted: () -> Unit,
    onSelectChannel: (Channel) -> Unit,
    onDismiss: () -> Unit,
    channelNumbersById: Map<Long, Int>
) {
    LazyColumn {
        // Keys are channel ids, so duplicate ids in channels make LazyColumn throw. The single
        // content type lets every row reuse the same slot.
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
