/*
 * Case-insensitive title ordering, so "apple" sorts before "Banana" despite the capital letter.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.VodCatalogItem
import java.util.Comparator

class TitleComparator : Comparator<VodCatalogItem> {

    override fun compare(first: VodCatalogItem, second: VodCatalogItem): Int =
        compareValues(first.title.lowercase(), second.title.lowercase())
}
