/*
 * Forwards each emitted provider downstream as its id, so a null provider becomes a null id.
 */
package com.bririro.feature.settings.presentation

import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.FlowCollector

class ProviderIdCollector(private val downstream: FlowCollector<Long?>) : FlowCollector<LegacyProvider?> {
    override suspend fun emit(value: LegacyProvider?) {
        downstream.emit(value?.id)
    }
}
