/*
 * Maps a lazy-list index to the key the given function returns for that episode.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Episode

class EpisodeItemsKeyLambda(
    private val key: (Episode) -> Any?,
    private val items: List<Episode>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(
        items[index]
    )
}
