/*
 * Wraps a flow of provider lists and re-emits each list keeping only M3U providers, in their
 * original order. A list with no M3U providers becomes an empty emission rather than being
 * skipped.
 */
package com.bririro.data.repository

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderType

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class M3uProviderFlow(
    private val upstream: Flow<List<LegacyProvider>>
) : Flow<List<LegacyProvider>> {
    override suspend fun collect(collector: FlowCollector<List<LegacyProvider>>) {
        upstream.collect { providers ->
            collector.emit(providers.filter { it.type == ProviderType.M3U })
        }
    }
}
