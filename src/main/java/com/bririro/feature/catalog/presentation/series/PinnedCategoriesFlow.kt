/*
 * Forwards the pinned series category ids stored in preferences for one provider into a given
 * collector.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private class PinnedCategoriesFlow(private val viewModel: SeriesViewModel) {
    suspend fun collectFor(collector: FlowCollector<Set<Long>>, provider: LegacyProvider) {
        // Returns only after the preference flow completes, because emitAll collects it to the
        // end.
        collector.emitAll(viewModel.preferencesRepository.getPinnedCategoryIds(provider.id, ContentType.SERIES))
    }
}
