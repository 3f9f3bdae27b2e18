/*
 * Feeds a collector every list of custom series categories that the view model reports for one
 * provider.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private class CustomCategoriesFlow(private val viewModel: SeriesViewModel) {
    suspend fun collectFor(collector: FlowCollector<List<Category>>, provider: LegacyProvider) {
        // emitAll returns only when the source flow completes, so this call stays suspended for as
        // long as that flow keeps emitting.
        collector.emitAll(viewModel.getCustomCategories(provider.id, ContentType.SERIES))
    }
}
