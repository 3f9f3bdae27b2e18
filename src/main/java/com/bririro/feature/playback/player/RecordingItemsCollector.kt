/*
 * Applies each new recording list to the view model: it reports what changed, stores the list,
 * then refreshes the current channel's recording.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.RecordingItem
import kotlinx.coroutines.flow.FlowCollector

internal class RecordingItemsCollector(
    private val viewModel: PlayerViewModel
) : FlowCollector<List<RecordingItem>> {
    override suspend fun emit(list: List<RecordingItem>) {
        // This must run before the store below, so the handler receives the previous list
        // alongside the new one.
        viewModel.handleRecordingStateChanges(viewModel._recordingItems.value, list)
        viewModel._recordingItems.value = list
        viewModel.refreshCurrentChannelRecording(list)
    }
}
