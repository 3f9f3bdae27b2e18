/*
 * Copies each emitted multiview status, its channel count and its slot capacity, into the view
 * model's UI state and leaves all other fields unchanged.
 */
package com.bririro.feature.live.home

import com.bririro.feature.live.api.LiveMultiViewStatus

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class MultiViewStatusCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<LiveMultiViewStatus> {
    override suspend fun emit(value: LiveMultiViewStatus) {
        viewModel._uiState.update {
            it.copy(
                multiviewChannelCount = value.channelCount,
                multiviewSlotCapacity = value.slotCapacity
            )
        }
    }
}
