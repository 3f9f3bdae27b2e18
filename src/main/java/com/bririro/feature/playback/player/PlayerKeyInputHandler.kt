/*
 * Turns Compose key events into player actions. Each key-down reports user activity, then gets a
 * decision from playerInputDecisionAtEvent using the input-state supplier and the mapped key. Most
 * actions call view-model helpers. Modal actions rewrite the shared modalState through its dismiss
 * or open. The close-playback cancel clears the two confirmation states. The Boolean result tells
 * Compose whether the event was consumed, and Pass is the only action that lets it through.
 */
package com.bririro.feature.playback.player

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent

/**
 * playerInputState is handed on as a function, not a value, so the decision helper gets a supplier
 * rather than a state captured when this handler was built.
 */
internal class PlayerKeyInputHandler(
    private val viewModel: PlayerViewModel,
    private val playerInputState: () -> PlayerInputState,
    private val handleBackPress: () -> Unit,
    private val modalState: MutableState<PlayerModalState>,
    private val isPlaying: State<Boolean>,
    private val closePlaybackConfirmationOpenedAtMs: MutableState<Long>,
    private val showClosePlaybackConfirmation: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        // Key-up and every other non-down action return false at once, with no activity notice, so
        // the other key handlers still see them.
        if (nativeEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
        // Activity is reported for every key-down, including ones that end up as Pass and are not
        // consumed.
        notifyUserActivity(viewModel)
        val inputDecision = playerInputDecisionAtEvent(playerInputState, playerInputKey(nativeEvent))
        // The live-overlay notice is a separate flag from the action, so it fires before, and in
        // addition to, whichever action is chosen below.
        if (inputDecision.notifyLiveOverlayInteraction) {
            onLiveOverlayInteraction(viewModel)
        }
        when (val action = inputDecision.action) {
            // Pass returns false so the event goes on to other handlers, while Consume swallows it
            // with no side effect.
            PlayerInputAction.Pass -> return false
            PlayerInputAction.Consume -> return true
            PlayerInputAction.CancelAutoPlay -> {
                cancelAutoPlay(viewModel)
                return true
            }
            PlayerInputAction.DismissAudioVideoOffset -> {
                // The modal is closed through modalState, and the audio/video offset preview is
                // also dismissed on the view model.
                modalState.value = modalState.value.dismiss()
                dismissAudioVideoOffsetPreview(viewModel)
                return true
            }
            // This and the next two close actions do exactly the same thing here: they only
            // replace modalState with its dismissed form.
            PlayerInputAction.CloseSpeedSelection -> {
                modalState.value = modalState.value.dismiss()
                return true
            }
            PlayerInputAction.CloseVariantSelection -> {
                modalState.value = modalState.value.dismiss()
                return true
            }
            PlayerInputAction.CloseStopIdleTimersAndTrackSelection -> {
                modalState.value = modalState.value.dismiss()
                return true
            }
            PlayerInputAction.CommitNumericChannelInput -> {
                commitNumericChannelInput(viewModel)
                return true
            }
            PlayerInputAction.OpenChannelInfo -> {
                openChannelInfoOverlay(viewModel)
                return true
            }
            PlayerInputAction.CloseChannelInfo -> {
                closeChannelInfoOverlay(viewModel)
                return true
            }
            PlayerInputAction.OpenChannelList -> {
                openChannelListOverlay(viewModel)
                return true
            }
            PlayerInputAction.OpenCategoryList -> {
                openCategoryListOverlay(viewModel)
                return true
            }
            PlayerInputAction.OpenEpg -> {
                openEpgOverlay(viewModel)
                return true
            }
            PlayerInputAction.SeekBackward -> {
                seekBackward(viewModel)
                return true
            }
            PlayerInputAction.SeekForward -> {
                seekForward(viewModel)
                return true
            }
            PlayerInputAction.ToggleControls -> {
                toggleControls(viewModel)
                return true
            }
            PlayerInputAction.TogglePlayback -> {
                // isPlaying is read at the moment of the key press, so a press while playing
                // pauses and any other state starts playback.
                if (isPlaying.value) pause(viewModel) else play(viewModel)
                return true
            }
            PlayerInputAction.ToggleMute -> {
                toggleMute(viewModel)
                return true
            }
            PlayerInputAction.PlayNext -> {
                playNext(viewModel)
                return true
            }
            PlayerInputAction.PlayPrevious -> {
                playPrevious(viewModel)
                return true
            }
            PlayerInputAction.ZapToLastChannel -> {
                zapToLastChannel(viewModel)
                return true
            }
            PlayerInputAction.ShowEpisodePicker -> {
                // The episode picker is opened by changing modalState directly, not through the
                // view model.
                modalState.value = modalState.value.open(PlayerModal.EpisodePicker)
                return true
            }
            is PlayerInputAction.InputNumericDigit -> {
                // The digit carried by the action is forwarded as is, and nothing is committed
                // until CommitNumericChannelInput.
                inputNumericChannelDigit(viewModel, action.digit)
                return true
            }
            PlayerInputAction.DelegateBack -> {
                // Back handling belongs to the caller's callback, and the event is still reported
                // as consumed.
                handleBackPress()
                return true
            }
            PlayerInputAction.CancelClosePlayback -> {
                // Both confirmation states are passed so the helper can reset the shown flag and
                // its opened-at time together.
                dismissClosePlaybackConfirmation(
                    closePlaybackConfirmationOpenedAtMs,
                    showClosePlaybackConfirmation
                )
                return true
            }
        }
    }
}
