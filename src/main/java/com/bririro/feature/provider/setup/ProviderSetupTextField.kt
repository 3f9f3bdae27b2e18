/*
 * A single-line text field for provider setup that, on television devices, separates focusing the
 * field from editing it. On TV, focus first rests on the outer container while the inner
 * BasicTextField is read-only and cannot take focus. A click arms acceptsInput and a pending flag,
 * and a LaunchedEffect then moves focus inward and shows the keyboard. Back or Escape ends
 * editing, restores the text captured when editing began and returns focus to the container.
 * Elsewhere a click focuses the input at once, and password fields add a briefly revealed last
 * character and a visibility toggle.
 */
package com.bririro.feature.provider.setup

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.core.ui.theme.onBackground
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surface
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.feature.provider.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The caller owns the text through value and onValueChange, while a local TextFieldValue keeps the
 * selection and IME composition that a plain String cannot carry.
 */
@Composable
fun ProviderTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    isPassword: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default
) {
    val isTelevisionDevice = rememberIsTelevisionDevice()
    var isFocused by remember { mutableStateOf(false) }
    var isInputFocused by remember { mutableStateOf(false) }
    // Starts true off TV, so the field is editable at once, and false on TV; keying on
    // isTelevisionDevice resets it if that result changes.
    var acceptsInput by remember(isTelevisionDevice) { mutableStateOf(!isTelevisionDevice) }
    // Set only by activateInput on TV and consumed by the LaunchedEffect keyed on acceptsInput and
    // this flag.
    var pendingInputActivation by remember { mutableStateOf(false) }
    // Text captured when editing starts; Back or Escape hands it back to the caller to undo the
    // edits.
    var editBaselineValue by remember { mutableStateOf(value) }
    // The cursor starts after the last character, so "abc" opens with the caret at index 3.
    var fieldValue by remember {
        mutableStateOf(
            TextFieldValue(
                text = value,
                selection = TextRange(value.length)
            )
        )
    }
    // Saveable so it survives configuration changes; keyed on isPassword so it returns to hidden
    // when the field switches between password and plain mode.
    var isPasswordVisible by rememberSaveable(isPassword) { mutableStateOf(false) }
    // Index of the one character shown in clear while the password is masked; null keeps every
    // character masked.
    var revealedPasswordIndex by remember { mutableStateOf<Int?>(null) }
    var previousValue by remember { mutableStateOf(value) }
    val containerFocusRequester = remember { FocusRequester() }
    val inputFocusRequester = remember { FocusRequester() }
    val visibilityFocusRequester = remember { FocusRequester() }
    val controller = LocalSoftwareKeyboardController.current
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()

    // Keep the local field value in sync when the caller changes the text, preserving a valid selection
    LaunchedEffect(value) {
        if (value != fieldValue.text) {
            // Both ends are clamped to the new length, so a caret at 5 becomes 2 when the caller
            // replaces the text with "ab"; a composition range that ends up reversed is dropped.
            val selectionStart = fieldValue.selection.start.coerceIn(0, value.length)
            val selectionEnd = fieldValue.selection.end.coerceIn(0, value.length)
            val composition = fieldValue.composition?.let { range ->
                val start = range.start.coerceIn(0, value.length)
                val end = range.end.coerceIn(0, value.length)
                if (start <= end) TextRange(start, end) else null
            }
            fieldValue = fieldValue.copy(
                text = value,
                selection = TextRange(selectionStart, selectionEnd),
                composition = composition
            )
        }
    }
    // True when either the container or the inner field holds focus; it drives the border width,
    // border colour, background and glyph colour.
    val isInputEngaged = isFocused || isInputFocused
    val visibilityToggleLabel = if (isPassword) {
        stringResource(
            if (isPasswordVisible) R.string.setup_hide_password else R.string.setup_show_password
        )
    } else {
        null
    }

    // Runs after acceptsInput has been applied, so canFocus on the inner field is already true
    // when focus is requested. Clearing the pending flag stops a later change of acceptsInput from
    // reactivating input.
    LaunchedEffect(acceptsInput, pendingInputActivation) {
        if (!isTelevisionDevice || !acceptsInput || !pendingInputActivation) return@LaunchedEffect
        inputFocusRequester.requestFocus()
        controller?.show()
        scope.launch {
            // Any exception from bringIntoView is discarded so it cannot fail the launched
            // coroutine.
            runCatching { bringIntoViewRequester.bringIntoView() }
        }
        pendingInputActivation = false
    }

    LaunchedEffect(isPassword) {
        if (!isPassword) {
            isPasswordVisible = false
        }
    }

    // Briefly reveal the most recently typed password character
    LaunchedEffect(value, isPassword) {
        if (!isPassword) {
            previousValue = value
            revealedPasswordIndex = null
            return@LaunchedEffect
        }

        // Growth reveals the new last character, so "ab" becoming "abc" gives index 2, and pasting
        // several characters reveals only the last one. On shrinking, the old index is kept only
        // while still inside the text, so index 2 with "abc" cut to "a" becomes null.
        revealedPasswordIndex = when {
            value.length > previousValue.length && value.isNotEmpty() -> value.lastIndex
            value.isEmpty() -> null
            else -> revealedPasswordIndex?.takeIf { it < value.length }
        }
        previousValue = value
    }

    // Every new keystroke changes value and restarts this effect, cancelling the pending delay, so
    // the character stays visible until 1500 ms after the last change.
    LaunchedEffect(revealedPasswordIndex, value, isPassword) {
        val indexToHide = revealedPasswordIndex ?: return@LaunchedEffect
        if (!isPassword || indexToHide >= value.length) return@LaunchedEffect
        delay(1500)
        // The index is cleared only if no newer reveal replaced it during the delay.
        if (revealedPasswordIndex == indexToHide) {
            revealedPasswordIndex = null
        }
    }

    // Both colours animate over 150 ms between the engaged and idle theme colours.
    val borderColor by animateColorAsState(
        if (isInputEngaged) primary else surfaceHighlight,
        animationSpec = tween(150),
        label = "border"
    )
    val bgColor by animateColorAsState(
        if (isInputEngaged) surface else surfaceElevated,
        animationSpec = tween(150),
        label = "bg"
    )

    val baseModifier = modifier
        .fillMaxWidth()
        .focusRequester(containerFocusRequester)
        .bringIntoViewRequester(bringIntoViewRequester)
        .onFocusEvent { state ->
            isFocused = state.hasFocus
            // hasFocus stays true while the inner field or the toggle holds focus, so moving
            // inward does not end editing; only focus leaving the whole field on TV turns input
            // off and hides the keyboard.
            if (!state.hasFocus && isTelevisionDevice) {
                acceptsInput = false
                controller?.hide()
            }
        }
        .mouseClickable(
            onClick = {
                activateInput(
                    value = value,
                    isTelevisionDevice = isTelevisionDevice,
                    inputFocusRequester = inputFocusRequester,
                    controller = controller,
                    scope = scope,
                    acceptsInput = { acceptsInput },
                    setAcceptsInput = { acceptsInput = it },
                    setEditBaselineValue = { editBaselineValue = it },
                    bringIntoViewRequester = bringIntoViewRequester,
                    setPendingInputActivation = { pendingInputActivation = it }
                )
            },
            focusRequester = containerFocusRequester
        )
        .clickable {
            // The same activation as the mouse path, so touch, key and mouse clicks all follow one
            // route.
            activateInput(
                value = value,
                isTelevisionDevice = isTelevisionDevice,
                inputFocusRequester = inputFocusRequester,
                controller = controller,
                scope = scope,
                acceptsInput = { acceptsInput },
                setAcceptsInput = { acceptsInput = it },
                setEditBaselineValue = { editBaselineValue = it },
                bringIntoViewRequester = bringIntoViewRequester,
                setPendingInputActivation = { pendingInputActivation = it }
            )
        }
        .focusable()
        .padding(0.dp)

    Box(modifier = baseModifier) {
        // On TV the field stays read-only until activation, so keys reaching it before then cannot
        // change the text.
        BasicTextField(
            value = fieldValue,
            onValueChange = {
                fieldValue = it
                if (it.text != value) {
                    // Selection-only changes update the local value without notifying the caller.
                    onValueChange(it.text)
                }
            },
            readOnly = isTelevisionDevice && !acceptsInput,
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = onBackground),
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            visualTransformation = if (isPassword && !isPasswordVisible) {
                // While masked, the transformation is given the revealed index so that one
                // character can show in clear.
                RevealingPasswordVisualTransformation(revealedPasswordIndex)
            } else {
                VisualTransformation.None
            },
            cursorBrush = SolidColor(primary),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(inputFocusRequester)
                .focusProperties {
                    // On TV the field can take focus only in edit mode, and then left is blocked
                    // and right leads only to the toggle, so horizontal D-pad presses cannot carry
                    // focus out of the field.
                    canFocus = !isTelevisionDevice || acceptsInput
                    if (isTelevisionDevice && acceptsInput) {
                        left = FocusRequester.Cancel
                        right = if (isPassword) visibilityFocusRequester else FocusRequester.Cancel
                    }
                }
                .onPreviewKeyEvent { event ->
                    if (!isTelevisionDevice || !acceptsInput || event.type != KeyEventType.KeyDown) {
                        // Key-up events, non-TV devices and TV fields not in edit mode pass every
                        // key on unhandled.
                        return@onPreviewKeyEvent false
                    }
                    when (event.key) {
                        // Leaving edit mode restores the text from before activation
                        Key.Back, Key.Escape -> {
                            // The baseline is pushed back only if the text differs; acceptsInput
                            // is cleared before focus returns to the container, and returning true
                            // consumes the key so Back does not also leave the screen.
                            if (value != editBaselineValue) {
                                onValueChange(editBaselineValue)
                            }
                            acceptsInput = false
                            pendingInputActivation = false
                            controller?.hide()
                            containerFocusRequester.requestFocus()
                            true
                        }
                        Key.DirectionRight -> {
                            // Right moves to the toggle only when the caret is at the end, so
                            // "abc" with the caret at 3 jumps, while a caret at 1 returns false
                            // and the field moves the caret.
                            if (isPassword && fieldValue.selection.end >= fieldValue.text.length) {
                                visibilityFocusRequester.requestFocus()
                                true
                            } else {
                                false
                            }
                        }
                        else -> false
                    }
                }
                .onFocusEvent { state ->
                    isInputFocused = state.hasFocus
                    // Gaining focus scrolls the field into view; losing it on TV hides the
                    // keyboard.
                    if (state.hasFocus) {
                        scope.launch {
                            runCatching { bringIntoViewRequester.bringIntoView() }
                        }
                    } else if (isTelevisionDevice) {
                        controller?.hide()
                    }
                },
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier
                        .background(bgColor, RoundedCornerShape(10.dp))
                        .border(if (isInputEngaged) 2.dp else 1.dp, borderColor, RoundedCornerShape(10.dp))
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                        // The placeholder is drawn beneath the inner text in the same Box and only
                        // while the local text is empty.
                        if (fieldValue.text.isEmpty()) {
                            Text(
                                text = placeholder,
                                color = onSurfaceDim,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                        innerTextField()
                    }
                    if (isPassword) {
                        Box(
                            modifier = Modifier
                                .padding(start = 12.dp)
                                .size(24.dp)
                                .focusRequester(visibilityFocusRequester)
                                .focusProperties {
                                    // On TV the toggle is reachable only in edit mode, and left
                                    // always returns focus to the text input.
                                    canFocus = !isTelevisionDevice || acceptsInput
                                    left = inputFocusRequester
                                }
                                .onFocusEvent { state ->
                                    if (state.hasFocus) {
                                        scope.launch {
                                            runCatching { bringIntoViewRequester.bringIntoView() }
                                        }
                                    }
                                }
                                .semantics { contentDescription = visibilityToggleLabel.orEmpty() }
                                .clickable { isPasswordVisible = !isPasswordVisible }
                                .mouseClickable(
                                    onClick = { isPasswordVisible = !isPasswordVisible },
                                    focusRequester = visibilityFocusRequester
                                )
                                .focusable(enabled = !isTelevisionDevice || acceptsInput),
                            contentAlignment = Alignment.TopStart
                        ) {
                            PasswordVisibilityGlyph(
                                isVisible = isPasswordVisible,
                                color = if (isInputEngaged) primary else onSurfaceDim,
                                modifier = Modifier.align(Alignment.Center)
                            )
                        }
                    }
                }
            }
        )
    }
}

/**
 * Shared by both click handlers; it reads and writes the composable's state only through the
 * passed getter and setters.
 */
private fun activateInput(
    value: String,
    isTelevisionDevice: Boolean,
    inputFocusRequester: FocusRequester,
    controller: androidx.compose.ui.platform.SoftwareKeyboardController?,
    scope: kotlinx.coroutines.CoroutineScope,
    acceptsInput: () -> Boolean,
    setAcceptsInput: (Boolean) -> Unit,
    setEditBaselineValue: (String) -> Unit,
    bringIntoViewRequester: BringIntoViewRequester,
    setPendingInputActivation: (Boolean) -> Unit
) {
    // The baseline is captured only when input was off, so clicking again during an edit keeps the
    // text from before the first activation.
    if (!acceptsInput()) {
        setEditBaselineValue(value)
    }
    if (!isTelevisionDevice) {
        setAcceptsInput(true)
        inputFocusRequester.requestFocus()
        controller?.show()
        scope.launch {
            runCatching { bringIntoViewRequester.bringIntoView() }
            // The second bring-into-view repeats the first after 180 ms, once layout has had time
            // to change.
            delay(180)
            runCatching { bringIntoViewRequester.bringIntoView() }
        }
        return
    }

    // On TV the focus request is deferred until input mode has been applied
    setAcceptsInput(true)
    // On TV, focusing the input is left to the LaunchedEffect in ProviderTextField, which runs
    // once acceptsInput is applied and the inner field can take focus.
    setPendingInputActivation(true)
    scope.launch {
        runCatching { bringIntoViewRequester.bringIntoView() }
    }
}
