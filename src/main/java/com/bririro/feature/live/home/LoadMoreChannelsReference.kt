/*
 * Wraps HomeViewModel as a no-argument callback that calls loadMoreChannels.
 */
package com.bririro.feature.live.home

internal class LoadMoreChannelsReference(
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMoreChannels()
    }
}
