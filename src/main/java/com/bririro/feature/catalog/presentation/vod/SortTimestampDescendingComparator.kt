/*
 * Orders catalog items newest first; the swapped arguments make the order descending, so 200 sorts
 * before 100.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.VodCatalogItem
import java.util.Comparator

class SortTimestampDescendingComparator : Comparator<VodCatalogItem> {

    override fun compare(first: VodCatalogItem, second: VodCatalogItem): Int =
        compareValues(second.sortTimestamp, first.sortTimestamp)
}
