/*
 * Every function here except the last forwards one call to the PlayerViewModel method of the same
 * name, passing its arguments unchanged and returning that method's result, so the function holds
 * no state and adds no checks. The last one resets two Compose states that the caller owns and
 * passes in.
 */
package com.bririro.feature.playback.player

import androidx.compose.runtime.MutableState
import com.bririro.player.PlayerRetryStatus

// The player's key, tap and lifecycle handlers reach the view model through these.

internal fun notifyUserActivity(viewModel: PlayerViewModel) = viewModel.notifyUserActivity()
internal fun onLiveOverlayInteraction(viewModel: PlayerViewModel) = viewModel.onLiveOverlayInteraction()
internal fun cancelAutoPlay(viewModel: PlayerViewModel) = viewModel.cancelAutoPlay()
internal fun dismissAudioVideoOffsetPreview(viewModel: PlayerViewModel) = viewModel.dismissAudioVideoOffsetPreview()
internal fun commitNumericChannelInput(viewModel: PlayerViewModel) = viewModel.commitNumericChannelInput()
/**
 * The digit is passed through without range checks; playerInputKey yields 0 to 9 for digit keys.
 */
internal fun inputNumericChannelDigit(viewModel: PlayerViewModel, digit: Int) = viewModel.inputNumericChannelDigit(digit)
internal fun openChannelInfoOverlay(viewModel: PlayerViewModel) = viewModel.openChannelInfoOverlay()
internal fun closeChannelInfoOverlay(viewModel: PlayerViewModel) = viewModel.closeChannelInfoOverlay()
internal fun openChannelListOverlay(viewModel: PlayerViewModel) = viewModel.openChannelListOverlay()
internal fun openCategoryListOverlay(viewModel: PlayerViewModel) = viewModel.openCategoryListOverlay()
internal fun openEpgOverlay(viewModel: PlayerViewModel) = viewModel.openEpgOverlay()
internal fun closeOverlays(viewModel: PlayerViewModel) = viewModel.closeOverlays()
internal fun seekBackward(viewModel: PlayerViewModel) = viewModel.seekBackward()
internal fun seekForward(viewModel: PlayerViewModel) = viewModel.seekForward()
internal fun toggleControls(viewModel: PlayerViewModel) = viewModel.toggleControls()
internal fun pause(viewModel: PlayerViewModel) = viewModel.pause()
internal fun play(viewModel: PlayerViewModel) = viewModel.play()
internal fun toggleMute(viewModel: PlayerViewModel) = viewModel.toggleMute()
internal fun playNext(viewModel: PlayerViewModel) = viewModel.playNext()
internal fun playPrevious(viewModel: PlayerViewModel) = viewModel.playPrevious()
internal fun zapToLastChannel(viewModel: PlayerViewModel) = viewModel.zapToLastChannel()
internal fun onAppForegrounded(viewModel: PlayerViewModel) = viewModel.onAppForegrounded()
internal fun onAppBackgrounded(viewModel: PlayerViewModel) = viewModel.onAppBackgrounded()
internal fun onPlayerScreenDisposed(viewModel: PlayerViewModel) = viewModel.onPlayerScreenDisposed()
internal fun dismissPlayerNotice(viewModel: PlayerViewModel) = viewModel.dismissPlayerNotice()
/**
 * The retry status is handed over as received; what the notice shows is decided by the view model.
 */
internal fun showRetryNotice(viewModel: PlayerViewModel, status: PlayerRetryStatus) = viewModel.showRetryNotice(status)

/**
 * Both states belong to the calling composable; this only writes them and never reads them.
 */
internal fun dismissClosePlaybackConfirmation(
    openedAtMs: MutableState<Long>,
    showConfirmation: MutableState<Boolean>
) {
    // The opening timestamp goes back to 0L in the same call that hides the confirmation, so the
    // two states never disagree after a dismissal.
    openedAtMs.value = 0L
    showConfirmation.value = false
}
