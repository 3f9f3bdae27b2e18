package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Series
import kotlinx.coroutines.flow.FlowCollector

class TopRatedPreviewMapCollector(
    private val downstream: FlowCollector<List<Series>>
) : FlowCollector<List<SeriesBrowseEntity>> {
    /**
     * Maps each emitted list whole and in order, so an empty list emits an empty list.
     */
    override suspend fun emit(value: List<SeriesBrowseEntity>) {
        downstream.emit(value.map { it.toDomain() })
    }
}
