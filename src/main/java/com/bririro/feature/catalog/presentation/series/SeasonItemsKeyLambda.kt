/*
 * Maps a lazy-list index to the key the function returns for that season.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Season

class SeasonItemsKeyLambda(
    private val key: (Season) -> Any?,
    private val items: List<Season>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(
        items[index]
    )
}
