/*
 * Adapts a flow of nullable stored strings into quick-filter visibility modes.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.LiveTvQuickFilterVisibilityMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StoredQuickFilterModeFlow(
    private val upstream: Flow<String?>,
    private val modeCompanion: LiveTvQuickFilterVisibilityMode.Companion,
) : Flow<LiveTvQuickFilterVisibilityMode> {
    override suspend fun collect(collector: FlowCollector<LiveTvQuickFilterVisibilityMode>) {
        // Each collect call re-collects upstream, and every stored value, null included, goes
        // through fromStorage.
        upstream.collect { stored ->
            collector.emit(modeCompanion.fromStorage(stored))
        }
    }
}
