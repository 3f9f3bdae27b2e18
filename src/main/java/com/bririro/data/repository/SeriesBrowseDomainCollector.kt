package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Series

import kotlinx.coroutines.flow.FlowCollector

class SeriesBrowseDomainCollector(
    private val collector: FlowCollector<List<Series>>
) : FlowCollector<List<SeriesBrowseEntity>> {
    /**
     * Empty input emits an empty list.
     */
    override suspend fun emit(value: List<SeriesBrowseEntity>) {
        collector.emit(value.map(SeriesBrowseEntity::toDomain))
    }
}
