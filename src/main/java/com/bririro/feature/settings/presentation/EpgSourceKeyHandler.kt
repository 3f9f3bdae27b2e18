/*
 * Handles key-down events for the EPG source text field and returns true only for the keys it
 * consumes. Back leaves input mode when the field has focus, or on a TV while it accepts input. On
 * a TV in input mode, the D-pad left and right keys move the cursor one character.
 */
package com.bririro.feature.settings.presentation

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

internal class EpgSourceKeyHandler(
    private val isTelevisionDevice: Boolean,
    private val hasInputFocus: MutableState<Boolean>,
    private val acceptsInput: MutableState<Boolean>,
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val containerFocusRequester: FocusRequester,
    private val pendingInputActivation: MutableState<Boolean>,
    private val fieldValue: MutableState<TextFieldValue>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeEvent = keyEvent.nativeKeyEvent
        // Only the down half of a press acts. The up event returns false, so Back and the D-pad
        // keys are not handled twice.
        if (nativeEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
        if (nativeEvent.keyCode == AndroidKeyEvent.KEYCODE_BACK &&
            (hasInputFocus.value || (isTelevisionDevice && acceptsInput.value))
        ) {
            dismissInput(
                keyboardController = keyboardController,
                focusManager = focusManager,
                isTelevisionDevice = isTelevisionDevice,
                containerFocusRequester = containerFocusRequester,
                pendingInputActivation = pendingInputActivation,
                acceptsInput = acceptsInput
            )
            return true
        }
        // Off a TV, or while the field is not accepting input, every remaining key returns false
        // and is left to other handlers.
        if (!isTelevisionDevice || !acceptsInput.value) return false

        // On TV, D-pad left/right move the cursor inside the field
        val cursor = fieldValue.value.selection.end
        return when (nativeEvent.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                // Clamped at the start: a caret at 0 stays at 0 instead of going to -1.
                val next = (cursor - 1).coerceAtLeast(0)
                fieldValue.value = fieldValue.value.copy(selection = TextRange(next))
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Clamped at the text length: for "abc" a caret at 3 stays at 3.
                val next = (cursor + 1).coerceAtMost(fieldValue.value.text.length)
                fieldValue.value = fieldValue.value.copy(selection = TextRange(next))
                true
            }

            else -> false
        }
    }
}
