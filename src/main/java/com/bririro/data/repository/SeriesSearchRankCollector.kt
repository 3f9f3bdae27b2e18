/*
 * Converts each received entity list to domain Series, then passes it with the stored search
 * string and SeriesBrowseSearchSelector to rankSearchResults, and emits that result downstream.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity
import com.bririro.data.mapper.toDomain
import com.bririro.data.util.rankSearchResults
import com.bririro.domain.model.Series

import kotlinx.coroutines.flow.FlowCollector

class SeriesSearchRankCollector(
    private val collector: FlowCollector<List<Series>>,
    private val normalizedSearch: String
) : FlowCollector<List<SeriesBrowseEntity>> {
    /**
     * Mapping runs before ranking, so rankSearchResults only sees domain Series.
     */
    override suspend fun emit(value: List<SeriesBrowseEntity>) {
        collector.emit(
            rankSearchResults(
                value.map(SeriesBrowseEntity::toDomain),
                normalizedSearch,
                SeriesBrowseSearchSelector
            )
        )
    }
}
