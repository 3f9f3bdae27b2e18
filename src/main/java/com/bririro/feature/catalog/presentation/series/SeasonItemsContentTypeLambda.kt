/*
 * Maps a lazy-list index to the content type the given function returns for that season.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Season

class SeasonItemsContentTypeLambda(
    private val contentType: (Season) -> Any?,
    private val items: List<Season>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(
        items[index]
    )
}
