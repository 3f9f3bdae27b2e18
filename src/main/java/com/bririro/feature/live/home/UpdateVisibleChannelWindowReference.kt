/*
 * Wraps HomeViewModel as a two-argument callback that passes the channel IDs and the nullable
 * anchor ID to updateVisibleChannelWindow.
 */
package com.bririro.feature.live.home

internal class UpdateVisibleChannelWindowReference(
    private val viewModel: HomeViewModel
) : (List<Long>, Long?) -> Unit {
    override fun invoke(channelIds: List<Long>, anchorChannelId: Long?) {
        viewModel.updateVisibleChannelWindow(channelIds, anchorChannelId)
    }
}
