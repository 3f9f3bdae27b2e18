/*
 * Each collect subscribes anew to the upstream list flow and routes every list through
 * SeriesBrowseCountCollector, so collectors receive list sizes.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesBrowseEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeriesBrowseCountFlow(
    private val upstream: Flow<List<SeriesBrowseEntity>>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(SeriesBrowseCountCollector(collector))
    }
}
