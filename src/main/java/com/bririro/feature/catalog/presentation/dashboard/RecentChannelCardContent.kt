/*
 * Draws one recent channel as a ChannelCard, reading the current time and the recording and
 * scheduled channel-id sets from State holders while composing. Because these values are read
 * inside invoke, a change to any of them recomposes the card. The click action is remembered per
 * callback, channel and uiState holder, and it receives the uiState holder itself rather than its
 * current value.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.bririro.domain.model.Channel
import com.bririro.feature.catalog.presentation.components.ChannelCard

internal class RecentChannelCardContent(
    private val onRecentChannelClick: (Channel, Long) -> Unit,
    private val uiState: State<DashboardUiState>,
    private val nowMsState: State<Long>,
    private val recordingChannelIdsState: State<Set<Long>>,
    private val scheduledChannelIdsState: State<Set<Long>>,
) : @Composable ((Channel) -> Unit) {
    @Composable
    override fun invoke(channel: Channel) {
        ChannelCard(
            channel = channel,
            nowMs = nowMsState.value,
            onClick = remember(onRecentChannelClick, channel, uiState) {
                RecentChannelClick(
                    onRecentChannelClick = onRecentChannelClick,
                    channel = channel,
                    uiState = uiState,
                )
            },
            isRecording = recordingChannelIdsState.value.contains(channel.id),
            isScheduled = scheduledChannelIdsState.value.contains(channel.id),
        )
    }
}
