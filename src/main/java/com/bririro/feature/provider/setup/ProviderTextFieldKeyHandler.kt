/*
 * Handles key presses for a provider text field on TV while it is in text-entry mode. Left and
 * right move the caret one step, with the caret clamped to the text. Right at the end of a
 * password field instead moves focus to the visibility toggle. Back restores the text saved when
 * editing began, leaves entry mode and returns focus to the field's container. Returning true
 * consumes the key, and false leaves it to other handlers.
 */
package com.bririro.feature.provider.setup

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

// Handles D-pad and back keys on TV while the field is accepting text input.
internal class ProviderTextFieldKeyHandler(
    private val isTelevisionDevice: Boolean,
    private val value: String,
    private val onValueChange: (String) -> Unit,
    private val keyboardController: SoftwareKeyboardController?,
    private val containerFocusRequester: FocusRequester,
    private val isPassword: Boolean,
    private val visibilityToggleFocusRequester: FocusRequester,
    private val acceptsInputState: MutableState<Boolean>,
    private val fieldValueState: MutableState<TextFieldValue>,
    private val editBaselineState: MutableState<String>,
    private val pendingInputActivationState: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKeyEvent = keyEvent.nativeKeyEvent
        // Off TV, outside entry mode, or on key release, the key is not consumed.
        if (!isTelevisionDevice || !acceptsInputState.value || nativeKeyEvent.action != android.view.KeyEvent.ACTION_DOWN) {
            return false
        }

        val selectionEnd = fieldValueState.value.selection.end
        return when (nativeKeyEvent.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                // The caret moves one step left and stops at 0.
                val nextSelection = (selectionEnd - 1).coerceAtLeast(0)
                fieldValueState.value = fieldValueState.value.copy(selection = TextRange(nextSelection))
                true
            }
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Right at the end of a password moves focus to the visibility toggle instead of
                // the caret.
                if (isPassword && selectionEnd >= fieldValueState.value.text.length) {
                    visibilityToggleFocusRequester.requestFocus()
                    true
                } else {
                    // Clamped to the text length: with "abc" and the caret at 3, it stays at 3.
                    val nextSelection = (selectionEnd + 1).coerceAtMost(fieldValueState.value.text.length)
                    fieldValueState.value = fieldValueState.value.copy(selection = TextRange(nextSelection))
                    true
                }
            }
            android.view.KeyEvent.KEYCODE_BACK -> {
                // Back discards the edits, puts the caret at the end of the saved text, and
                // reports a change only when that text differs from the current value.
                fieldValueState.value = TextFieldValue(editBaselineState.value, TextRange(editBaselineState.value.length))
                if (editBaselineState.value != value) {
                    onValueChange(editBaselineState.value)
                }
                // Leaving entry mode also clears any pending activation, hides the keyboard and
                // focuses the container.
                acceptsInputState.value = false
                pendingInputActivationState.value = false
                keyboardController?.hide()
                containerFocusRequester.requestFocus()
                true
            }
            else -> false
        }
    }
}
