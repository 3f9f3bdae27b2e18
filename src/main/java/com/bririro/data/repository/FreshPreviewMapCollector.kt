package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity
import com.bririro.data.mapper.toDomain

internal class FreshPreviewMapCollector<T>(private val downstream: kotlinx.coroutines.flow.FlowCollector<T>) :
    kotlinx.coroutines.flow.FlowCollector<List<SeriesBrowseEntity>> {
    override suspend fun emit(value: List<SeriesBrowseEntity>) {
        // The cast is unchecked, so T must match a list of mapped domain items.
        downstream.emit(value.map { it.toDomain() } as T)
    }
}
