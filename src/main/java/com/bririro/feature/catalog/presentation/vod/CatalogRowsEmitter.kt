/*
 * Emits catalog snapshots for one provider. It keeps at most categoryLimit categories and hands
 * row loading to the view model's progressive loader.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.Category
import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

suspend fun FlowCollector<UnifiedVodCatalogSnapshot>.emitCatalogRows(
    items: List<Category>,
    categoryLimit: Int,
    viewModel: VodViewModel,
    provider: LegacyProvider
) {
    val visibleItems = items.take(categoryLimit)
    // If no category survives the cap, a single empty snapshot is emitted. Both branches pass the
    // full count: with 40 categories and a limit of 10, ten rows load and the snapshot total is
    // 40.
    val flow = if (visibleItems.isEmpty()) {
        flowOf(UnifiedVodCatalogSnapshot(emptyList(), items.size))
    } else {
        viewModel.progressiveCategoryRows(provider.id, visibleItems, items.size)
    }
    emitAll(flow)
}
