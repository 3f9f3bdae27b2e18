/*
 * Emits one empty series list, suspending until the collector accepts it.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Series
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<List<Series>>.emitEmptySeries() {
    emit(emptyList())
}
