/*
 * Maps a list index to a content type by applying contentType to items[index].
 */
package com.bririro.feature.playback.player.overlay

import com.bririro.domain.model.Season

internal class SeasonItemContentType(
    val contentType: (Season) -> Any?,
    val items: List<Season>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
