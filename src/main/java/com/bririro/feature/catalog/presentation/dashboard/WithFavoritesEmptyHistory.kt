/*
 * Emits exactly one empty playback-history list, suspending until the collector accepts it.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<List<PlaybackHistory>>.emitEmptyHistory() {
    emit(emptyList())
}
