/*
 * Shows a dialog in which the user types a timeout in whole seconds, accepts only 2 to 60, and
 * passes the chosen number to onConfirm. TimeoutValueDialog owns the text as saveable state and
 * hands it to NumericSettingsTextField. That field keeps its own TextFieldValue to hold the
 * cursor, and reports back text of digits only, at most two characters. On TV the inner text field
 * stays unfocusable until the surrounding surface is clicked, and it locks again when it loses
 * focus. Validity is recomputed from the current text on each recomposition and drives both the
 * hint line and the apply button.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.errorColor
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.feature.settings.R

/**
 * Stateful dialog that validates the typed seconds and only confirms a value inside the accepted
 * range.
 */
@Composable
fun TimeoutValueDialog(
    title: String,
    subtitle: String,
    initialSeconds: Int,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit
) {
    // Keyed on initialSeconds, so a different initial value resets the text. Typed text survives
    // configuration changes.
    var timeoutText by rememberSaveable(initialSeconds) { mutableStateOf(initialSeconds.toString()) }
    // Empty text gives null here.
    val parsedTimeout = timeoutText.toIntOrNull()
    // A null value is not in the range, so empty text is invalid. Examples: "1" is invalid, "05"
    // parses to 5 and is valid, "60" is valid, "61" is invalid.
    val isValid = parsedTimeout in 2..60

    PremiumDialog(
        title = title,
        subtitle = subtitle,
        onDismiss = onDismiss,
        widthFraction = 0.42f,
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                Text(
                    text = stringResource(R.string.settings_timeout_seconds_label),
                    style = MaterialTheme.typography.bodyMedium,
                    color = onSurface
                )
                // The filter limits the text to two digits, so the parsed value never exceeds 99
                // and the range check alone decides validity.
                NumericSettingsTextField(
                    value = timeoutText,
                    onValueChange = { updated -> timeoutText = updated.filter(Char::isDigit).take(2) },
                    placeholder = stringResource(R.string.settings_timeout_seconds_placeholder)
                )
                Text(
                    text = if (isValid) {
                        // isValid implies parsedTimeout is non-null at this point, so the
                        // initialSeconds fallback only satisfies the nullable type.
                        formatTimeoutSecondsLabel(parsedTimeout ?: initialSeconds, LocalContext.current)
                    } else {
                        stringResource(R.string.settings_timeout_validation)
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = if (isValid) onSurfaceDim else errorColor
                )
            }
        },
        footer = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
                verticalAlignment = Alignment.Top
            ) {
                PremiumDialogFooterButton(
                    text = stringResource(R.string.settings_cancel),
                    onClick = onDismiss
                )
                // The enabled flag blocks out-of-range numbers such as 0 or 75. The let call skips
                // a null parse.
                PremiumDialogFooterButton(
                    text = stringResource(R.string.settings_timeout_apply),
                    onClick = { parsedTimeout?.let(onConfirm) },
                    enabled = isValid
                )
            }
        }
    )
}

/**
 * Digit-only input that mirrors the parent's value, keeps a local cursor, and gates focus on TV
 * behind a click on the surface.
 */
@Composable
private fun NumericSettingsTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String
) {
    // Selects the TV focus path in every branch below.
    val isTv = rememberIsTelevisionDevice()
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Both focus flags feed the placeholder logic.
    var isSurfaceFocused by remember { mutableStateOf(false) }
    var isTextFieldFocused by remember { mutableStateOf(false) }
    // On TV the text field stays unfocusable until the user activates it by clicking the surface.
    var canFocus by remember(isTv) { mutableStateOf(!isTv) }
    // Set by a click on TV and consumed by the LaunchedEffect once canFocus is true.
    var pendingFocusOnEnable by remember { mutableStateOf(false) }
    // Initialised once, with the cursor at the end. Later external changes arrive through the
    // effect below.
    var tfv by remember {
        mutableStateOf(TextFieldValue(value, TextRange(value.length)))
    }

    // Replaces the local value only when the parent's text really differs, so echoes of local
    // edits don't reset the selection.
    LaunchedEffect(value) {
        if (value != tfv.text) {
            tfv = TextFieldValue(value, TextRange(value.length))
        }
    }

    // Moving the focus request out of the click handler lets it run after canFocus has been
    // applied.
    LaunchedEffect(canFocus, pendingFocusOnEnable) {
        if (isTv && canFocus && pendingFocusOnEnable) {
            focusRequester.requestFocus()
            keyboardController?.show()
            // Clearing the flag lets a later click restart the effect.
            pendingFocusOnEnable = false
        }
    }

    TvClickableSurface(
        onClick = {
            if (!isTv) {
                // Off TV the field is always focusable, so focus and the keyboard can be requested
                // right away.
                focusRequester.requestFocus()
                keyboardController?.show()
            } else {
                // Unlocks the field and queues focus for the effect.
                canFocus = true
                pendingFocusOnEnable = true
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { isSurfaceFocused = it.isFocused },
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = surfaceElevated,
            focusedContainerColor = surfaceHighlight
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Placeholder for the unfocused empty state. When focused, the decorationBox shows it
            // instead, so at most one copy appears.
            if (value.isEmpty() && !(isSurfaceFocused || isTextFieldFocused)) {
                Text(
                    text = placeholder,
                    style = MaterialTheme.typography.bodyMedium,
                    color = onSurfaceDim
                )
            }
            // Same filter as the parent: digits only, at most two, cursor forced to the end. For
            // example, pasting "1a23" gives "12". The parent is notified only when the text
            // actually changes.
            BasicTextField(
                value = tfv,
                onValueChange = { newTfv ->
                    val filtered = newTfv.text.filter { it.isDigit() }.take(2)
                    tfv = newTfv.copy(
                        text = filtered,
                        selection = TextRange(filtered.length)
                    )
                    if (filtered != value) {
                        onValueChange(filtered)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .focusProperties {
                        // On TV the field can take focus only after the surface click has unlocked
                        // it.
                        this.canFocus = !isTv || canFocus
                        if (isTv && canFocus) {
                            // While editing on TV, left and right D-pad presses can't move focus
                            // out of the field.
                            left = FocusRequester.Cancel
                            right = FocusRequester.Cancel
                        }
                    }
                    .onFocusChanged {
                        isTextFieldFocused = it.isFocused
                        // Leaving the field on TV locks it again, so the next entry needs another
                        // click.
                        if (!it.isFocused && isTv) {
                            canFocus = false
                        }
                    },
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = onSurface),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = { keyboardController?.hide() }
                ),
                singleLine = true,
                cursorBrush = SolidColor(primary),
                decorationBox = { innerTextField ->
                    if (tfv.text.isEmpty() && (isSurfaceFocused || isTextFieldFocused)) {
                        // Shown while the field or surface has focus and nothing has been typed,
                        // drawn beneath the cursor.
                        Text(
                            text = placeholder,
                            style = MaterialTheme.typography.bodyMedium,
                            color = onSurfaceDim
                        )
                    }
                    innerTextField()
                }
            )
        }
    }
}
