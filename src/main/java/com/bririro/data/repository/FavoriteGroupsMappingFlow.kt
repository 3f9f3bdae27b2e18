/*
 * Wraps an entity-list flow so that each collection subscribes upstream through a mapping
 * collector, emitting one domain group list per upstream emission.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.VirtualGroupEntity
import com.bririro.domain.model.VirtualGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FavoriteGroupsMappingFlow(
    private val upstream: Flow<List<VirtualGroupEntity>>
) : Flow<List<VirtualGroup>> {
    override suspend fun collect(collector: FlowCollector<List<VirtualGroup>>) {
        upstream.collect(FavoriteGroupsMappingCollector(collector))
    }
}
