/*
 * Routes key-down events on the program guide overlay. The configured guide key opens the full
 * guide when a handler exists, and D-pad up and down scroll the guide list by one item in the
 * caller's scope. Each handled key calls onOverlayInteracted before acting.
 */
package com.bririro.feature.playback.player.overlay

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun onEpgKeyEvent(
    event: KeyEvent,
    openFullGuideKeyCode: Int,
    onOpenFullGuide: (() -> Unit)?,
    onOverlayInteracted: () -> Unit,
    scope: CoroutineScope,
    listState: LazyListState
): Boolean {
    if (event.nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
    // With a null handler the guide key falls through to the D-pad check, so it is consumed only
    // if it equals up or down.
    if (event.nativeKeyEvent.keyCode == openFullGuideKeyCode && onOpenFullGuide != null) {
        onOverlayInteracted()
        onOpenFullGuide()
        return true
    }
    // Any other key returns false so it can reach other handlers.
    return when (event.nativeKeyEvent.keyCode) {
        AndroidKeyEvent.KEYCODE_DPAD_UP -> {
            onOverlayInteracted()
            scope.launch { scrollEpgUp(listState) }
            true
        }
        AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
            onOverlayInteracted()
            scope.launch { scrollEpgDown(listState) }
            true
        }
        else -> false
    }
}
