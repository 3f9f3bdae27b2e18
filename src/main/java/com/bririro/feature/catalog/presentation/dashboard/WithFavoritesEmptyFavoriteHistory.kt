/*
 * Emits one empty playback-history list, suspending until the collector accepts it, then returns.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<List<PlaybackHistory>>.emitEmptyFavoriteHistory() {
    emit(emptyList())
}
