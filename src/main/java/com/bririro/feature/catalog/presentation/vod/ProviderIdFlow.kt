/*
 * Flow of provider ids built by collecting the provider flow through ProviderIdCollector; each
 * collect re-collects the source.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProviderIdFlow(
    private val source: Flow<LegacyProvider?>
) : Flow<Long?> {

    override suspend fun collect(collector: FlowCollector<Long?>) {
        source.collect(ProviderIdCollector(collector))
    }
}
