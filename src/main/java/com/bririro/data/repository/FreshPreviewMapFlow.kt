/*
 * When collected, collects the entity-list upstream through FreshPreviewMapCollector, so each
 * emitted list reaches the collector as mapped domain series.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity

internal class FreshPreviewMapFlow<T>(private val upstream: kotlinx.coroutines.flow.Flow<List<SeriesBrowseEntity>>) :
    kotlinx.coroutines.flow.Flow<T> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<T>) {
        upstream.collect(FreshPreviewMapCollector<T>(collector))
    }
}
