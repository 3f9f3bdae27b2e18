/*
 * Maps a list index to an item key by applying key to items[index].
 */
package com.bririro.feature.playback.player.overlay

import com.bririro.domain.model.Season

internal class SeasonItemKey(
    val key: (Season) -> Any,
    val items: List<Season>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
