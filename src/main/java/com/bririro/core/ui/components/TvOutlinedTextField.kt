/*
 * Wraps an OutlinedTextField so that on a TV device it must be activated before it can be edited,
 * while on other devices it behaves like a normal field. The outer Box takes D-pad focus and
 * clicks, and both click paths call activateInput. On TV, activation sets a pending flag, and a
 * LaunchedEffect then focuses the inner field and shows the keyboard. Pressing Back, or moving
 * focus away from the inner field, deactivates it again. The colors reflect focus on either the
 * Box or the inner field.
 */
package com.bririro.core.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.ui.interaction.mouseClickable

@Composable
fun TvOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: @Composable (() -> Unit)? = null,
    enabled: Boolean = true,
    singleLine: Boolean = false,
    minLines: Int = 1,
    maxLines: Int = Int.MAX_VALUE,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    colors: @Composable (Boolean) -> TextFieldColors
) {
    val isTelevisionDevice = rememberIsTelevisionDevice()
    val keyboardController = LocalSoftwareKeyboardController.current
    val fieldFocusRequester = remember { FocusRequester() }
    val inputFocusRequester = remember { FocusRequester() }
    // Tracks focus on the outer Box, while inputFocused tracks the inner field; the two are OR-ed
    // when choosing colors.
    val focused = remember { mutableStateOf(false) }
    val inputFocused = remember { mutableStateOf(false) }
    // On TV the inner text field only accepts input after it has been activated explicitly.
    val inputActive = remember(isTelevisionDevice) { mutableStateOf(!isTelevisionDevice) }
    // On TV the inner field's canFocus stays false until inputActive has recomposed, so its focus
    // request is deferred to the effect below instead of being made inside the click handler.
    val pendingActivation = remember { mutableStateOf(false) }

    // Clearing pendingActivation restarts this effect, but the condition then fails, so it does
    // not loop.
    LaunchedEffect(isTelevisionDevice, enabled, pendingActivation.value) {
        if (isTelevisionDevice && enabled && pendingActivation.value) {
            inputFocusRequester.requestFocus()
            keyboardController?.show()
            pendingActivation.value = false
        }
    }

    // Back is only intercepted while the TV field is active; focus returns to the outer Box so
    // D-pad navigation carries on from the field.
    BackHandler(enabled = isTelevisionDevice && enabled && inputActive.value) {
        pendingActivation.value = false
        inputActive.value = false
        keyboardController?.hide()
        fieldFocusRequester.requestFocus()
    }

    // On TV this only flags the activation, and the LaunchedEffect does the focusing after
    // recomposition. Off TV, focus and the keyboard are requested at once. A disabled field
    // ignores clicks.
    fun activateInput() {
        if (!enabled) return
        inputActive.value = true
        if (isTelevisionDevice) {
            pendingActivation.value = true
        } else {
            inputFocusRequester.requestFocus()
            keyboardController?.show()
        }
    }

    Box(
        modifier = modifier
            .focusRequester(fieldFocusRequester)
            .onFocusChanged { state ->
                focused.value = enabled && state.isFocused
            }
            .mouseClickable(
                enabled = enabled,
                focusRequester = fieldFocusRequester,
                onClick = ::activateInput
            )
            .clickable(
                enabled = enabled,
                onClick = ::activateInput
            )
            .focusable(enabled = enabled)
    ) {
        // Off TV this is always true, so the inner field stays focusable and editable throughout.
        val textFieldEnabled = !isTelevisionDevice || inputActive.value
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(inputFocusRequester)
                .focusProperties {
                    canFocus = enabled && textFieldEnabled
                    // While editing on TV, left and right presses cannot move focus out of the
                    // field.
                    if (isTelevisionDevice && textFieldEnabled) {
                        left = FocusRequester.Cancel
                        right = FocusRequester.Cancel
                    }
                }
                .onFocusChanged { state ->
                    val wasFocused = inputFocused.value
                    inputFocused.value = enabled && state.isFocused
                    // Focus leaving an active TV field, for example by pressing up or down,
                    // deactivates it and hides the keyboard, so editing again needs another click.
                    if (!state.isFocused && wasFocused && isTelevisionDevice) {
                        inputActive.value = false
                        keyboardController?.hide()
                    }
                },
            enabled = enabled,
            readOnly = isTelevisionDevice && !textFieldEnabled,
            label = label,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            minLines = minLines,
            maxLines = maxLines,
            colors = colors(focused.value || inputFocused.value)
        )
    }
}
