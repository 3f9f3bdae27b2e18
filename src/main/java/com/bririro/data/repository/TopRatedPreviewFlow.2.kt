package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity
import com.bririro.domain.model.Series
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TopRatedPreviewFlow(
    private val upstream: Flow<List<SeriesBrowseEntity>>
) : Flow<List<Series>> {
    /**
     * Each collect starts a fresh upstream collection that passes through the mapping collector.
     */
    override suspend fun collect(collector: FlowCollector<List<Series>>) {
        upstream.collect(TopRatedPreviewMapCollector(collector))
    }
}
