/*
 * Exposes a HomeUiState flow as a flow of provider ids by collecting it through
 * ProviderIdCollector; repeated ids are passed on, not filtered.
 */
package com.bririro.feature.live.home

import com.bririro.feature.live.presentation.home.HomeUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProviderIdFlow(
    private val source: Flow<HomeUiState>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        source.collect(ProviderIdCollector(collector))
    }
}
