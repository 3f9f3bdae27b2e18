package com.bririro.feature.live.presentation.remote

import android.view.KeyEvent
import com.bririro.domain.model.RemoteColorButton
import com.bririro.domain.model.RemoteShortcutAction

/**
 * The remote's red, green, yellow and blue keys; any other key is null.
 */
fun remoteColorButtonForKeyCode(keyCode: Int): RemoteColorButton? = when (keyCode) {
    KeyEvent.KEYCODE_PROG_RED -> RemoteColorButton.RED
    KeyEvent.KEYCODE_PROG_GREEN -> RemoteColorButton.GREEN
    KeyEvent.KEYCODE_PROG_YELLOW -> RemoteColorButton.YELLOW
    KeyEvent.KEYCODE_PROG_BLUE -> RemoteColorButton.BLUE
    else -> null
}

/**
 * What a colour key can do on the live browse screen's focused channel or category.
 */
sealed interface LiveBrowseRemoteShortcutHandler {
    val onOpenGuide: () -> Unit

    class Channel(
        val onToggleFavorite: () -> Unit,
        val onPlay: () -> Unit,
        val onPlanSplitScreen: () -> Unit,
        override val onOpenGuide: () -> Unit
    ) : LiveBrowseRemoteShortcutHandler

    class Category(
        val onTogglePinned: () -> Unit,
        val onToggleProtection: () -> Unit,
        val onHide: () -> Unit,
        override val onOpenGuide: () -> Unit
    ) : LiveBrowseRemoteShortcutHandler
}

/**
 * Runs the action on the focused item; false (the key goes on) when the action does not apply to
 * a channel or category, NONE included.
 */
fun dispatchLiveBrowseRemoteShortcut(action: RemoteShortcutAction, handler: LiveBrowseRemoteShortcutHandler): Boolean {
    val run: (() -> Unit)? = when (handler) {
        is LiveBrowseRemoteShortcutHandler.Channel -> when (action) {
            RemoteShortcutAction.TOGGLE_FAVORITE -> handler.onToggleFavorite
            RemoteShortcutAction.PLAY_CHANNEL -> handler.onPlay
            RemoteShortcutAction.ADD_TO_SPLIT_SCREEN -> handler.onPlanSplitScreen
            RemoteShortcutAction.OPEN_GUIDE -> handler.onOpenGuide
            else -> null
        }
        is LiveBrowseRemoteShortcutHandler.Category -> when (action) {
            RemoteShortcutAction.PIN_CATEGORY -> handler.onTogglePinned
            RemoteShortcutAction.TOGGLE_CATEGORY_LOCK -> handler.onToggleProtection
            RemoteShortcutAction.HIDE_CATEGORY -> handler.onHide
            RemoteShortcutAction.OPEN_GUIDE -> handler.onOpenGuide
            else -> null
        }
    }
    run?.invoke()
    return run != null
}
