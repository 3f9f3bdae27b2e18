/*
 * Turns a provider and a row limit into catalog snapshots. Rows are built from the provider's
 * repository categories through catalogCategoryTransform, but only for the UNIFIED_VOD layout.
 * Cached rows, completed-empty category ids and the cached provider id live on the view model.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

internal suspend fun VodViewModel.emitCatalogLatest(
    collector: FlowCollector<Any?>,
    value: Pair<LegacyProvider?, Int>
) {
    val (provider, limit) = value
    val catalog = if (provider != null && provider.catalogLayout == CatalogLayout.UNIFIED_VOD) {
        // Cached rows belong to one provider; reset them when it changes.
        if (cachedProviderId != provider.id) {
            cachedRows.clear()
            completedEmptyCategoryIds.clear()
            cachedProviderId = provider.id
        }
        // transformLatest cancels a running transform when categories emit again, so only the
        // newest category list becomes a snapshot.
        vodRepository.getCategories(provider.id)
            .transformLatest(catalogCategoryTransform(limit, this, provider))
    } else {
        // A missing provider or any other layout yields one empty snapshot with a count of 0.
        flowOf(UnifiedVodCatalogSnapshot(emptyList(), 0))
    }
    collector.emitAll(catalog)
}
