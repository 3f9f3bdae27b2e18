/*
 * Scrolls a container with the D-pad: each press is checked against the matching canScroll flag,
 * and when allowed an animated scroll is launched in the supplied scope. ScrollState gives the
 * current offset and upper bound, and the flags are read fresh on every event.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Scrolls the content by a fixed step of 120 when D-pad up/down is pressed and scrolling is possible.
internal class ScrollOnKeyHandler(
    private val coroutineScope: CoroutineScope,
    private val canScrollUp: State<Boolean>,
    private val scrollState: ScrollState,
    private val canScrollDown: State<Boolean>
) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKeyEvent = keyEvent.nativeKeyEvent
        // Only ACTION_DOWN (0) is handled; key-up and other actions return false and pass on.
        if (nativeKeyEvent.action != 0) return false
        return when (nativeKeyEvent.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                if (canScrollUp.value) {
                    coroutineScope.launch {
                        // Clamped at 0: from offset 50, 50 - 120 = -70 becomes 0.
                        scrollState.animateScrollTo((scrollState.value - 120).coerceAtLeast(0))
                    }
                    // Returns true at once, before the animation finishes, so the press is
                    // consumed.
                    true
                } else {
                    false
                }
            }
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (canScrollDown.value) {
                    coroutineScope.launch {
                        // Clamped at maxValue: with value 900 and max 1000, 1020 becomes 1000.
                        scrollState.animateScrollTo((scrollState.value + 120).coerceAtMost(scrollState.maxValue))
                    }
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }
}
