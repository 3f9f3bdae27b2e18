/*
 * Casts each emitted value to HomeUiState and forwards its provider id, or null, downstream; any
 * other type throws ClassCastException.
 */
package com.bririro.feature.live.home

import com.bririro.feature.live.presentation.home.HomeUiState

import kotlinx.coroutines.flow.FlowCollector

class ProviderIdCollector<T>(
    private val collector: FlowCollector<Long?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit((value as HomeUiState).provider?.id)
    }
}
