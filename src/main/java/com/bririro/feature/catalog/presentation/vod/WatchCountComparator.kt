/*
 * Orders catalog items by watch count, highest first, looked up through the view model's history
 * id.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.VodCatalogItem
import java.util.Comparator

class WatchCountComparator(
    private val watchCounts: Map<Any?, Int>,
    private val viewModel: VodViewModel
) : Comparator<VodCatalogItem> {

    /**
     * Items whose history id is absent count as zero; counts 5 and 2 put the 5 first.
     */
    override fun compare(first: VodCatalogItem, second: VodCatalogItem): Int =
        compareValues(
            watchCounts[viewModel.getHistoryId(second)] ?: 0,
            watchCounts[viewModel.getHistoryId(first)] ?: 0
        )
}
