/*
 * Wraps HomeViewModel as a no-argument callback that calls exitChannelReorderMode.
 */
package com.bririro.feature.live.home

internal class ExitChannelReorderModeReference(
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.exitChannelReorderMode()
    }
}
