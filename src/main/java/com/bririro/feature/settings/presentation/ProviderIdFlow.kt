/*
 * Maps a provider flow to ids lazily: each collect call collects the source again through a
 * ProviderIdCollector that wraps the caller's collector.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProviderIdFlow(private val source: Flow<LegacyProvider?>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        source.collect(ProviderIdCollector(collector))
    }
}
