/*
 * Each collect subscribes to the upstream entity-list flow through a SeriesSearchRankCollector
 * built with the same normalizedSearch, so every emitted list is mapped and ranked for that
 * search.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity
import com.bririro.domain.model.Series

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeriesSearchRankFlow(
    private val upstream: Flow<List<SeriesBrowseEntity>>,
    private val normalizedSearch: String
) : Flow<List<Series>> {
    override suspend fun collect(collector: FlowCollector<List<Series>>) {
        upstream.collect(SeriesSearchRankCollector(collector, normalizedSearch))
    }
}
