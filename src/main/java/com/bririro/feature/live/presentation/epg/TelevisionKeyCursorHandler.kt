/*
 * Key handler that moves a text field's caret one position left or right, reading and writing the
 * shared text field state in place. It returns true when it has consumed the event and false
 * otherwise.
 */
package com.bririro.feature.live.presentation.epg

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * On television devices, moves the search field cursor one step with the D-pad
 * left/right keys while the field accepts input.
 */
private class TelevisionKeyCursorHandler(
    private val isTelevisionDevice: Boolean,
    private val acceptsInputDelegate: MutableState<Boolean>,
    private val textFieldValueDelegate: MutableState<TextFieldValue>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val nativeKeyEvent = event.nativeKeyEvent
        // Only key-down counts, so one press moves the caret once and not again on key-up.
        if (!isTelevisionDevice || !acceptsInputDelegate.value || nativeKeyEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
        // Stepping from the selection end collapses any range selection to a single caret.
        val currentCursor = textFieldValueDelegate.value.selection.end
        return when (nativeKeyEvent.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Clamped to the text length: in "abc", right at 3 stays 3.
                val nextCursor = (currentCursor + 1).coerceAtMost(textFieldValueDelegate.value.text.length)
                textFieldValueDelegate.value = textFieldValueDelegate.value.copy(selection = TextRange(nextCursor))
                true
            }
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                // Clamped so that left at position 0 stays at 0.
                val nextCursor = (currentCursor - 1).coerceAtLeast(0)
                textFieldValueDelegate.value = textFieldValueDelegate.value.copy(selection = TextRange(nextCursor))
                true
            }
            else -> false
        }
    }
}
