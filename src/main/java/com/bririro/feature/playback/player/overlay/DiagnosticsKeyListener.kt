/*
 * Maps D-pad up and down presses to animated scrolls of the diagnostics panel. The scroll is
 * launched in the caller's scope because animateScrollTo suspends, and the key is reported as
 * consumed.
 */
package com.bririro.feature.playback.player.overlay

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.ScrollState
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun onDiagnosticsKeyEvent(
    event: KeyEvent,
    scope: CoroutineScope,
    scrollState: ScrollState
): Boolean {
    // Only key-down acts; key-up and other actions return false, unhandled.
    if (event.nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
    return when (event.nativeKeyEvent.keyCode) {
        AndroidKeyEvent.KEYCODE_DPAD_UP -> {
            scope.launch { scrollDiagnosticsUp(scrollState) }
            true
        }
        AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
            scope.launch { scrollDiagnosticsDown(scrollState) }
            true
        }
        else -> false
    }
}
