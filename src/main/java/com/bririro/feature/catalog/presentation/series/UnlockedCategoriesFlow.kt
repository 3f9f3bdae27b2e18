/*
 * Streams the category ids that parental controls leave unlocked for one provider into a
 * collector, and returns only when that source flow completes.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private class UnlockedCategoriesFlow(private val viewModel: SeriesViewModel) {
    suspend fun collectFor(collector: FlowCollector<Set<Long>>, provider: LegacyProvider) {
        collector.emitAll(viewModel.parentalControlManager.unlockedCategoriesForProvider(provider.id))
    }
}
