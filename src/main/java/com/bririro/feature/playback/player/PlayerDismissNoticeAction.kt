/*
 * Adapts dismissPlayerNotice into a no-argument callback bound to one view model.
 */
package com.bririro.feature.playback.player

internal class PlayerDismissNoticeAction(
    private val viewModel: PlayerViewModel
) : () -> Unit {
    override fun invoke() {
        dismissPlayerNotice(viewModel)
    }
}
