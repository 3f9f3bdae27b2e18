/*
 * Maps a lazy-list index to the content type the given function returns for that episode.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Episode

class EpisodeItemsContentTypeLambda(
    private val contentType: (Episode) -> Any?,
    private val items: List<Episode>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(
        items[index]
    )
}
