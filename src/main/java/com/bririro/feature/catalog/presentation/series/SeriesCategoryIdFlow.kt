/*
 * Turns series UI states into provider category ids, one per state, with null when no category
 * name equals the selection.
 */
package com.bririro.feature.catalog.presentation.series

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesCategoryIdFlow(
    private val upstream: Flow<SeriesUiState>,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(SeriesCategoryIdCollector(collector))
    }
}
