/*
 * Player remote input is handled in two steps. playerInputKey reduces an Android key event to a
 * PlayerInputKey, plus a digit for number keys. resolvePlayerInputDecision then checks that press
 * against a snapshot of what is on screen, going layer by layer, and returns one action. The
 * action may come with a flag that asks the caller to report overlay interaction.
 */
package com.bririro.feature.playback.player

import android.view.KeyEvent as AndroidKeyEvent

/**
 * Pass is returned whenever no rule applies to the key.
 */
sealed interface PlayerInputAction {
    data object Pass : PlayerInputAction
    data object Consume : PlayerInputAction
    data object CancelAutoPlay : PlayerInputAction
    data object DismissAudioVideoOffset : PlayerInputAction
    data object CloseSpeedSelection : PlayerInputAction
    data object CloseVariantSelection : PlayerInputAction
    /**
     * Returned for BACK on any open modal other than AudioVideoOffset, SpeedSelection and
     * VariantSelection.
     */
    data object CloseStopIdleTimersAndTrackSelection : PlayerInputAction
    data object CommitNumericChannelInput : PlayerInputAction
    data object OpenChannelInfo : PlayerInputAction
    data object CloseChannelInfo : PlayerInputAction
    data object OpenChannelList : PlayerInputAction
    data object OpenCategoryList : PlayerInputAction
    data object OpenEpg : PlayerInputAction
    data object SeekBackward : PlayerInputAction
    data object SeekForward : PlayerInputAction
    data object ToggleControls : PlayerInputAction
    data object TogglePlayback : PlayerInputAction
    data object ToggleMute : PlayerInputAction
    data object PlayNext : PlayerInputAction
    data object PlayPrevious : PlayerInputAction
    data object ZapToLastChannel : PlayerInputAction
    data object ShowEpisodePicker : PlayerInputAction
    data class InputNumericDigit(val digit: Int) : PlayerInputAction
    /**
     * Returned for BACK while the channel list, category list or guide is open, and when no layer
     * on screen takes BACK.
     */
    data object DelegateBack : PlayerInputAction
    data object CancelClosePlayback : PlayerInputAction
}

/** The remote's keys as the player tells them apart. */
enum class PlayerInputKey {
    UP, DOWN, LEFT, RIGHT, CENTER, BACK, CHANNEL_UP, CHANNEL_DOWN, PLAY_PAUSE, MUTE, GUIDE, MENU,
    LAST_CHANNEL, NEXT, PREVIOUS, DIGIT, OTHER
}

/**
 * digit stays -1 unless key is DIGIT, where it is 0 to 9.
 */
data class PlayerInputKeyPress(val key: PlayerInputKey, val digit: Int = -1)

/** What is on screen when a key arrives. */
data class PlayerInputState(
    val isLive: Boolean,
    val showControls: Boolean = false,
    val modal: PlayerModal? = null,
    val showChannelInfo: Boolean = false,
    val showChannelList: Boolean = false,
    val showCategoryList: Boolean = false,
    val showEpg: Boolean = false,
    val numericInputActive: Boolean = false,
    val autoPlayCountdownVisible: Boolean = false,
    val closePlaybackConfirmationVisible: Boolean = false,
    val isSeries: Boolean = false
)

/**
 * The flag is set only while a list, the guide or channel info is showing, whatever the key.
 */
data class PlayerInputDecision(
    val action: PlayerInputAction,
    val notifyLiveOverlayInteraction: Boolean = false
)

/**
 * Each digit range is turned into 0 to 9 by subtracting its first code, for example
 * KEYCODE_NUMPAD_7 minus KEYCODE_NUMPAD_0 gives 7. Any key not listed becomes OTHER, and OTHER
 * ends as Pass in every branch of resolvePlayerInputDecision.
 */
internal fun playerInputKey(event: AndroidKeyEvent): PlayerInputKeyPress = when (event.keyCode) {
    in AndroidKeyEvent.KEYCODE_0..AndroidKeyEvent.KEYCODE_9 ->
        PlayerInputKeyPress(PlayerInputKey.DIGIT, event.keyCode - AndroidKeyEvent.KEYCODE_0)
    in AndroidKeyEvent.KEYCODE_NUMPAD_0..AndroidKeyEvent.KEYCODE_NUMPAD_9 ->
        PlayerInputKeyPress(PlayerInputKey.DIGIT, event.keyCode - AndroidKeyEvent.KEYCODE_NUMPAD_0)
    else -> PlayerInputKeyPress(
        when (event.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_UP -> PlayerInputKey.UP
            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> PlayerInputKey.DOWN
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> PlayerInputKey.LEFT
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> PlayerInputKey.RIGHT
            AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.KEYCODE_ENTER,
            AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> PlayerInputKey.CENTER
            AndroidKeyEvent.KEYCODE_BACK, AndroidKeyEvent.KEYCODE_ESCAPE -> PlayerInputKey.BACK
            AndroidKeyEvent.KEYCODE_CHANNEL_UP, AndroidKeyEvent.KEYCODE_PAGE_UP -> PlayerInputKey.CHANNEL_UP
            AndroidKeyEvent.KEYCODE_CHANNEL_DOWN, AndroidKeyEvent.KEYCODE_PAGE_DOWN -> PlayerInputKey.CHANNEL_DOWN
            AndroidKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, AndroidKeyEvent.KEYCODE_MEDIA_PLAY,
            AndroidKeyEvent.KEYCODE_MEDIA_PAUSE, AndroidKeyEvent.KEYCODE_SPACE -> PlayerInputKey.PLAY_PAUSE
            AndroidKeyEvent.KEYCODE_VOLUME_MUTE, AndroidKeyEvent.KEYCODE_MUTE -> PlayerInputKey.MUTE
            AndroidKeyEvent.KEYCODE_GUIDE -> PlayerInputKey.GUIDE
            // INFO shares MENU's mapping, so both toggle the controls in the fallback table.
            AndroidKeyEvent.KEYCODE_MENU, AndroidKeyEvent.KEYCODE_INFO -> PlayerInputKey.MENU
            AndroidKeyEvent.KEYCODE_LAST_CHANNEL -> PlayerInputKey.LAST_CHANNEL
            AndroidKeyEvent.KEYCODE_MEDIA_NEXT -> PlayerInputKey.NEXT
            AndroidKeyEvent.KEYCODE_MEDIA_PREVIOUS -> PlayerInputKey.PREVIOUS
            else -> PlayerInputKey.OTHER
        }
    )
}

/**
 * The state lambda is read once, when the key arrives, so the decision uses the screen as it is at
 * that moment.
 */
internal fun playerInputDecisionAtEvent(
    state: () -> PlayerInputState,
    key: PlayerInputKeyPress
): PlayerInputDecision = resolvePlayerInputDecision(state(), key)

/**
 * The key's action given what is on screen, most modal first: the close confirmation, the
 * auto-play countdown, an open modal, the live overlays, numeric entry, the controls, then
 * live (zap) or VOD (seek) keys.
 */
internal fun resolvePlayerInputDecision(state: PlayerInputState, press: PlayerInputKeyPress): PlayerInputDecision {
    val key = press.key
    // While the close confirmation shows, only BACK acts and cancels it; every other key, digits
    // included, passes.
    if (state.closePlaybackConfirmationVisible) {
        return PlayerInputDecision(if (key == PlayerInputKey.BACK) PlayerInputAction.CancelClosePlayback else PlayerInputAction.Pass)
    }
    // The countdown takes only BACK; any other key falls through to the rules below.
    if (state.autoPlayCountdownVisible && key == PlayerInputKey.BACK) {
        return PlayerInputDecision(PlayerInputAction.CancelAutoPlay)
    }
    // With a modal open, non-BACK keys pass; BACK closes that modal according to its type.
    state.modal?.let { modal ->
        if (key != PlayerInputKey.BACK) return PlayerInputDecision(PlayerInputAction.Pass)
        return PlayerInputDecision(
            when (modal) {
                PlayerModal.AudioVideoOffset -> PlayerInputAction.DismissAudioVideoOffset
                PlayerModal.SpeedSelection -> PlayerInputAction.CloseSpeedSelection
                PlayerModal.VariantSelection -> PlayerInputAction.CloseVariantSelection
                else -> PlayerInputAction.CloseStopIdleTimersAndTrackSelection
            }
        )
    }
    if (state.showChannelList || state.showCategoryList || state.showEpg) {
        return PlayerInputDecision(
            if (key == PlayerInputKey.BACK) PlayerInputAction.DelegateBack else PlayerInputAction.Pass,
            notifyLiveOverlayInteraction = true
        )
    }
    // Digits are checked before numeric entry, so on live any digit starts or extends entry. On
    // VOD a digit reaches no rule and ends as Pass.
    if (key == PlayerInputKey.DIGIT && state.isLive) {
        return PlayerInputDecision(PlayerInputAction.InputNumericDigit(press.digit))
    }
    // CENTER commits only during numeric entry; otherwise on live it reaches the fallback and
    // opens channel info.
    if (state.numericInputActive && key == PlayerInputKey.CENTER) {
        return PlayerInputDecision(PlayerInputAction.CommitNumericChannelInput)
    }
    // Channel info zaps with UP or DOWN like the live table, but CENTER opens the channel list and
    // BACK closes the info.
    if (state.showChannelInfo) {
        val action = when (key) {
            PlayerInputKey.BACK -> PlayerInputAction.CloseChannelInfo
            PlayerInputKey.UP, PlayerInputKey.CHANNEL_UP -> PlayerInputAction.PlayNext
            PlayerInputKey.DOWN, PlayerInputKey.CHANNEL_DOWN -> PlayerInputAction.PlayPrevious
            PlayerInputKey.CENTER -> PlayerInputAction.OpenChannelList
            else -> PlayerInputAction.Pass
        }
        return PlayerInputDecision(action, notifyLiveOverlayInteraction = true)
    }
    // While the controls are visible, only BACK, which hides them, and PLAY_PAUSE act; every other
    // key passes.
    if (state.showControls) {
        return PlayerInputDecision(
            when (key) {
                PlayerInputKey.BACK -> PlayerInputAction.ToggleControls
                PlayerInputKey.PLAY_PAUSE -> PlayerInputAction.TogglePlayback
                else -> PlayerInputAction.Pass
            }
        )
    }
    // The fallback runs only when no overlay, modal or controls claim the key: LEFT gives
    // OpenChannelList on live and SeekBackward on VOD.
    val action = when (key) {
        PlayerInputKey.BACK -> PlayerInputAction.DelegateBack
        PlayerInputKey.PLAY_PAUSE -> PlayerInputAction.TogglePlayback
        PlayerInputKey.MUTE -> PlayerInputAction.ToggleMute
        PlayerInputKey.MENU -> PlayerInputAction.ToggleControls
        else -> if (state.isLive) liveKeyAction(key) else vodKeyAction(key, state.isSeries)
    }
    return PlayerInputDecision(action)
}

private fun liveKeyAction(key: PlayerInputKey): PlayerInputAction = when (key) {
    PlayerInputKey.UP, PlayerInputKey.CHANNEL_UP -> PlayerInputAction.PlayNext
    PlayerInputKey.DOWN, PlayerInputKey.CHANNEL_DOWN -> PlayerInputAction.PlayPrevious
    PlayerInputKey.CENTER -> PlayerInputAction.OpenChannelInfo
    PlayerInputKey.LEFT -> PlayerInputAction.OpenChannelList
    PlayerInputKey.RIGHT -> PlayerInputAction.OpenCategoryList
    PlayerInputKey.GUIDE -> PlayerInputAction.OpenEpg
    PlayerInputKey.LAST_CHANNEL -> PlayerInputAction.ZapToLastChannel
    else -> PlayerInputAction.Pass
}

private fun vodKeyAction(key: PlayerInputKey, isSeries: Boolean): PlayerInputAction = when (key) {
    PlayerInputKey.LEFT -> PlayerInputAction.SeekBackward
    PlayerInputKey.RIGHT -> PlayerInputAction.SeekForward
    // On VOD, UP and DOWN show or hide the controls rather than zapping.
    PlayerInputKey.CENTER, PlayerInputKey.UP, PlayerInputKey.DOWN -> PlayerInputAction.ToggleControls
    // NEXT plays the next item only for a series; other VOD seeks forward.
    PlayerInputKey.NEXT -> if (isSeries) PlayerInputAction.PlayNext else PlayerInputAction.SeekForward
    // PREVIOUS on a series opens the episode picker instead of playing the previous episode.
    PlayerInputKey.PREVIOUS -> if (isSeries) PlayerInputAction.ShowEpisodePicker else PlayerInputAction.SeekBackward
    else -> PlayerInputAction.Pass
}
