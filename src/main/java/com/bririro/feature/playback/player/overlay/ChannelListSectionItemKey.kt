/*
 * Turns an (index, item) key function into an index-only key over items.
 */
package com.bririro.feature.playback.player.overlay

internal class ChannelListSectionItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
