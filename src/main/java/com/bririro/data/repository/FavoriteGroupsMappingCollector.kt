/*
 * Converts each emitted list of group entities to domain groups and passes it to a downstream
 * collector, as the collecting half of the mapping flow.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.VirtualGroupEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.VirtualGroup
import kotlinx.coroutines.flow.FlowCollector

class FavoriteGroupsMappingCollector(
    private val downstream: FlowCollector<List<VirtualGroup>>
) : FlowCollector<List<VirtualGroupEntity>> {
    override suspend fun emit(value: List<VirtualGroupEntity>) {
        downstream.emit(value.map(VirtualGroupEntity::toDomain))
    }
}
