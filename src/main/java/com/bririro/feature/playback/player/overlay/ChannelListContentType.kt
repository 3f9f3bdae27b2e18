/*
 * Gives every row the content type "channel"; indexing items first makes a bad index throw.
 */
package com.bririro.feature.playback.player.overlay

import com.bririro.domain.model.Channel

internal class ChannelListContentType(
    private val items: List<Channel>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        items[i]
        return "channel"
    }
}
