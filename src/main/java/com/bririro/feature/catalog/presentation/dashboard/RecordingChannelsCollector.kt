/*
 * Turns each emitted recording list into two channel-id sets, recording and scheduled, written
 * into state flows the caller shares.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.RecordingItem
import com.bririro.domain.model.RecordingStatus

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

internal class RecordingChannelsCollector(
    private val recordingChannelIds: MutableStateFlow<Set<Long>>,
    private val scheduledChannelIds: MutableStateFlow<Set<Long>>,
) : FlowCollector<List<RecordingItem>> {
    override suspend fun emit(value: List<RecordingItem>) {
        // Each emission replaces both sets outright; other statuses join neither, and duplicate
        // channel ids collapse.
        recordingChannelIds.value = value
            .filter { it.status == RecordingStatus.RECORDING }
            .map { it.channelId }
            .toSet()
        scheduledChannelIds.value = value
            .filter { it.status == RecordingStatus.SCHEDULED }
            .map { it.channelId }
            .toSet()
    }
}
