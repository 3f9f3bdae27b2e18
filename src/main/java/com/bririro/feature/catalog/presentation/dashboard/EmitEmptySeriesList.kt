/*
 * Emits one empty series list to the collector, then returns.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Series
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<List<Series>>.emitEmptySeriesList() {
    emit(emptyList())
}
