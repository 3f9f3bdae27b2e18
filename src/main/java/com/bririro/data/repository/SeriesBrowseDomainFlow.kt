/*
 * Each collect subscribes to the upstream entity-list flow and wraps the caller's collector in
 * SeriesBrowseDomainCollector, so the caller receives Series lists instead of entities.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity
import com.bririro.domain.model.Series

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeriesBrowseDomainFlow(
    private val upstream: Flow<List<SeriesBrowseEntity>>
) : Flow<List<Series>> {
    override suspend fun collect(collector: FlowCollector<List<Series>>) {
        upstream.collect(SeriesBrowseDomainCollector(collector))
    }
}
