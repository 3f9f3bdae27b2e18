/*
 * Forwards each active provider downstream as its id, or as null when no provider is active.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.LegacyProvider
import kotlinx.coroutines.flow.FlowCollector

class ProviderIdCollector(
    private val collector: FlowCollector<Long?>
) : FlowCollector<LegacyProvider?> {

    override suspend fun emit(activeProvider: LegacyProvider?) {
        collector.emit(activeProvider?.id)
    }
}
