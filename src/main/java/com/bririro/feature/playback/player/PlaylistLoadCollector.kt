/*
 * Applies each loaded numbering mode and channel list to the player view model, then finds the
 * current channel. It matches by content id, or by the initial channel id when no content id is
 * set, and falls back to the current stream URL. A found channel is published with its recording
 * state and display number.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import com.bririro.domain.model.ChannelNumberingMode

internal class PlaylistLoadCollector(
    private val model: PlayerViewModel,
    private val initialChannelId: Long
) : kotlinx.coroutines.flow.FlowCollector<Pair<ChannelNumberingMode, List<Channel>>> {
    override suspend fun emit(value: Pair<ChannelNumberingMode, List<Channel>>) {
        val (mode, list) = value
        model.channelNumberingMode = mode
        model.channelList = list
        model.currentChannelFlowList.value = list
        // -1 marks an unset id.
        val targetId = if (model.currentContentId != -1L) model.currentContentId else initialChannelId
        // An upload of a grouped channel is found as its channel.
        if (targetId != -1L) {
            // For example, targetId 42 matches a channel whose id is 42, or one with a variant
            // whose rawChannelId is 42.
            model.currentChannelIndex = model.channelList.indexOfFirst { it.id == targetId || it.variants.any { variant -> variant.rawChannelId == targetId } }
        } else {
            model.currentChannelIndex = -1
        }
        if (model.currentChannelIndex == -1) {
            model.currentChannelIndex = model.channelList.indexOfFirst { it.streamUrl == model.currentStreamUrl }
        }
        if (model.currentChannelIndex != -1) {
            model.currentChannelFlow.value = model.channelList[model.currentChannelIndex].sanitizedForPlayer()
            model.refreshCurrentChannelRecording()
            val currentChannel = model.channelList[model.currentChannelIndex]
            model.displayChannelNumberFlow.value = resolveChannelNumber(model, currentChannel, model.currentChannelIndex)
        } else if (list.isNotEmpty() && model.currentContentId != -1L) {
            model.showPlayerNotice(
                message = "Channel not found in current playlist",
                type = PlayerRecoveryType.SOURCE,
                actions = listOf(PlayerNoticeAction.OPEN_GUIDE)
            )
        }
    }
}
