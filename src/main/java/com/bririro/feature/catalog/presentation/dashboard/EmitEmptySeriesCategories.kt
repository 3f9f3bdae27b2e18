/*
 * Emits one empty category map to a collector of series grouped by string keys.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Series
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Map<String, List<Series>>>.emitEmptySeriesCategories() {
    emit(emptyMap())
}
