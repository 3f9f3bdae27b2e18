package com.bririro.feature.playback.player.overlay

import com.bririro.domain.model.Channel

internal class ChannelListItemKey(
    private val key: (Int, Channel) -> Any,
    private val items: List<Channel>,
) : (Int) -> Any {
    /**
     * Key comes from the caller's function using both the index and the channel.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
