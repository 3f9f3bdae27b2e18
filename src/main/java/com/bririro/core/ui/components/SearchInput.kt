/*
 * Draws a single-line search box whose outer focusable container and inner text field keep
 * separate focus states. On a television device the D-pad can rest on the box without opening the
 * keyboard, while on other devices a click goes straight into typing. Clicks, mouse clicks and the
 * clear icon all go through activateInput. On television that call only sets acceptsInput and a
 * pending flag, and a LaunchedEffect later turns them into inner focus and a shown keyboard. The
 * caller's value is mirrored into a local TextFieldValue that keeps cursor and composition. Back,
 * the IME search action and loss of inner focus each leave input mode and hide the keyboard.
 */
package com.bririro.core.ui.components

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.core.ui.theme.textSecondary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Standard search input with:
 * - Focus border and background
 * - Proper focus chain (down navigation from search bar to content)
 * - Search and clear icons
 */
@Composable
fun SearchInput(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester = remember { FocusRequester() },
    imeAction: ImeAction = ImeAction.Search,
    onSearch: () -> Unit = {},
    enabled: Boolean = true,
) {
    // Chooses between the two input models below: television needs an explicit activation before
    // typing, other devices do not.
    val isTelevisionDevice = rememberIsTelevisionDevice()
    var containerFocused by remember { mutableStateOf(false) }
    var textFieldFocused by remember { mutableStateOf(false) }
    // Keyed on isTelevisionDevice, so it resets if that flag changes. It starts true off
    // television and false on it, and while false the text field is read-only and cannot take
    // focus there.
    var acceptsInput by remember(isTelevisionDevice) { mutableStateOf(!isTelevisionDevice) }
    // Set only by activateInput on television. Focus is requested from the effect rather than in
    // the click, because the effect runs after the recomposition in which acceptsInput is already
    // true and the inner field may take focus.
    var pendingInputActivation by remember { mutableStateOf(false) }
    // Starts with the cursor at the end, e.g. value "abc" gives selection 3..3.
    var textFieldValue by remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    val focusManager = LocalFocusManager.current
    val controller = LocalSoftwareKeyboardController.current
    val inputFocusRequester = remember { FocusRequester() }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val coroutineScope = rememberCoroutineScope()
    
    // Drives the border, background, placeholder visibility and search icon tint; a disabled box
    // never looks active.
    val isActive = enabled && (containerFocused || textFieldFocused)

    // Runs only when the caller's text differs from the local copy, i.e. an outside change, since
    // typed edits already updated the local copy. The old selection and composition are clamped to
    // the new length, e.g. cursor 5 with new value "ab" becomes 2.
    LaunchedEffect(value) {
        if (value != textFieldValue.text) {
            val start = textFieldValue.selection.start.coerceIn(0, value.length)
            val end = textFieldValue.selection.end.coerceIn(0, value.length)
            val composition = textFieldValue.composition?.let { current ->
                val compositionStart = current.start.coerceIn(0, value.length)
                val compositionEnd = current.end.coerceIn(0, value.length)
                // A composition range that would be reversed after clamping is dropped.
                if (compositionStart <= compositionEnd) TextRange(compositionStart, compositionEnd) else null
            }
            textFieldValue = textFieldValue.copy(
                text = value,
                selection = TextRange(start, end),
                composition = composition
            )
        }
    }

    // Keyed on both flags so it reacts to whichever changes last. The pending flag is cleared at
    // the end so one activation acts once.
    LaunchedEffect(acceptsInput, pendingInputActivation) {
        if (isTelevisionDevice && acceptsInput && pendingInputActivation) {
            inputFocusRequester.requestFocus()
            controller?.show()
            bringIntoViewRequester.requestBringIntoView(coroutineScope, delayMs = 120L)
            pendingInputActivation = false
        }
    }

    // Consumes back only while in television input mode. The first press leaves input mode and
    // returns focus to the container, and a later press is left to other back handlers.
    BackHandler(enabled = shouldConsumeSearchInputBack(isTelevisionDevice, acceptsInput)) {
        pendingInputActivation = false
        acceptsInput = false
        controller?.hide()
        focusRequester.requestFocus()
    }
    
    val borderColor = if (isActive) focusBorder else onSurfaceDim.copy(alpha = 0.5f)
    
    val bgColor = if (isActive) surfaceHighlight else surfaceElevated

    val borderWidth = if (isActive) 2.dp else 1.dp
    
    // Build modifier chain
    val baseModifier = modifier
        .fillMaxWidth()
        .heightIn(min = 56.dp)
        .focusRequester(focusRequester)
        .bringIntoViewRequester(bringIntoViewRequester)
        .background(bgColor, RoundedCornerShape(12.dp))
        .border(borderWidth, borderColor, RoundedCornerShape(12.dp))
        .semantics(mergeDescendants = true) {
            // Merged semantics describe the whole box, so the inner field and icon are not
            // announced separately.
            contentDescription = placeholder
            // Blank text, e.g. "  ", is announced as the placeholder rather than as spaces.
            stateDescription = if (value.isBlank()) placeholder else value
        }
        .onFocusChanged { containerFocused = enabled && it.isFocused }
        .focusProperties {
            // A disabled box cannot take focus, which also keeps containerFocused false.
            canFocus = enabled
        }
        .mouseClickable(
            enabled = enabled,
            focusRequester = focusRequester
        ) {
            // Mouse clicks and the ordinary click below share the same activation path.
            activateInput(
                enabled = enabled,
                isTelevisionDevice = isTelevisionDevice,
                textFieldFocusRequester = inputFocusRequester,
                keyboardController = controller,
                setAcceptsInput = { acceptsInput = it },
                coroutineScope = coroutineScope,
                bringIntoViewRequester = bringIntoViewRequester,
                setPendingInputActivation = { pendingInputActivation = it }
            )
        }
        .clickable(
            enabled = enabled,
            onClick = {
                activateInput(
                    enabled = enabled,
                    isTelevisionDevice = isTelevisionDevice,
                    textFieldFocusRequester = inputFocusRequester,
                    keyboardController = controller,
                    setAcceptsInput = { acceptsInput = it },
                    coroutineScope = coroutineScope,
                    bringIntoViewRequester = bringIntoViewRequester,
                    setPendingInputActivation = { pendingInputActivation = it }
                )
            }
        )
        .focusable(enabled)
        .padding(horizontal = 12.dp)
    
    Box(
        modifier = baseModifier,
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the text area all width left after the trailing icon.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // Uses isEmpty, unlike the semantics and icon which use isBlank, so
                // whitespace-only text shows no placeholder.
                if (value.isEmpty() && !isActive) {
                    Text(
                        text = placeholder,
                        color = textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                BasicTextField(
                    value = textFieldValue,
                    onValueChange = { updated ->
                        textFieldValue = updated
                        if (updated.text != value) {
                            // Cursor moves and composition updates stay local; the caller hears
                            // only real text changes.
                            onValueChange(updated.text)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(inputFocusRequester)
                        .focusProperties {
                            // On television the field is focusable only in input mode, so D-pad
                            // navigation otherwise stops on the container.
                            canFocus = enabled && (!isTelevisionDevice || acceptsInput)
                            if (isTelevisionDevice && acceptsInput) {
                                // Left and right cannot move focus out of the field in input mode;
                                // the key handler below turns them into cursor moves instead.
                                left = FocusRequester.Cancel
                                right = FocusRequester.Cancel
                            }
                        }
                        .onFocusChanged {
                            // hasFocus rather than isFocused, so focus held by a child of the
                            // field also counts.
                            textFieldFocused = enabled && it.hasFocus
                            if (it.hasFocus) {
                                bringIntoViewRequester.requestBringIntoView(coroutineScope, delayMs = 120L)
                            } else {
                                // Losing inner focus on television ends input mode, so the next
                                // entry needs a new activation; the keyboard is hidden on every
                                // device.
                                if (isTelevisionDevice) {
                                    acceptsInput = false
                                }
                                controller?.hide()
                            }
                        }
                        .onPreviewKeyEvent { event ->
                            val nativeEvent = event.nativeKeyEvent
                            // Only key-down events in television input mode are handled;
                            // everything else passes through unconsumed.
                            if (!isTelevisionDevice || !acceptsInput || nativeEvent.action != KeyEvent.ACTION_DOWN) {
                                return@onPreviewKeyEvent false
                            }

                            // The cursor is taken from selection.end, so an existing range
                            // collapses when moved. For example, in "abc" with the cursor at 2,
                            // left gives 1; at 0 left stays 0, and at 3 right stays 3.
                            val cursorIndex = textFieldValue.selection.end
                            when (nativeEvent.keyCode) {
                                KeyEvent.KEYCODE_DPAD_LEFT -> {
                                    val nextIndex = (cursorIndex - 1).coerceAtLeast(0)
                                    textFieldValue = textFieldValue.copy(selection = TextRange(nextIndex))
                                    true
                                }
                                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                    val maxIndex = textFieldValue.text.length
                                    val nextIndex = (cursorIndex + 1).coerceAtMost(maxIndex)
                                    textFieldValue = textFieldValue.copy(selection = TextRange(nextIndex))
                                    true
                                }
                                else -> false
                            }
                        },
                    enabled = enabled,
                    readOnly = isTelevisionDevice && !acceptsInput,
                    textStyle = MaterialTheme.typography.bodySmall.copy(
                        color = onSurface
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = imeAction),
                    keyboardActions = KeyboardActions(
                        onSearch = {
                            onSearch()
                            acceptsInput = false
                            controller?.hide()
                            if (!focusManager.moveFocus(FocusDirection.Down)) {
                                // When nothing below can take focus, focus falls back to the
                                // container so it does not stay in the closed field.
                                focusRequester.requestFocus()
                            }
                        }
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(primary)
                )
            }
            
            // Blank text shows the search icon and disables the click; other text shows the clear
            // icon.
            val isSearchEmpty = value.isBlank()
            
            Icon(
                imageVector = if (isSearchEmpty) Icons.Default.Search else Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 6.dp)
                    .clickable(enabled = enabled && !isSearchEmpty) {
                        // The local value is reset before notifying the caller. The later value
                        // change then matches the local text and leaves the cursor at 0.
                        textFieldValue = TextFieldValue("", TextRange(0))
                        onValueChange("")
                        activateInput(
                            enabled = enabled,
                            isTelevisionDevice = isTelevisionDevice,
                            textFieldFocusRequester = inputFocusRequester,
                            keyboardController = controller,
                            setAcceptsInput = { acceptsInput = it },
                            coroutineScope = coroutineScope,
                            bringIntoViewRequester = bringIntoViewRequester,
                            setPendingInputActivation = { pendingInputActivation = it }
                        )
                    },
                tint = if (isSearchEmpty) {
                    // The search icon takes the primary color only while the box is active; the
                    // clear icon always uses onSurface.
                    if (isActive) primary else onSurfaceDim
                } else {
                    onSurface
                }
            )
        }
    }
}

/**
 * Launches in the given scope so callers never suspend. runCatching drops any exception from
 * bringIntoView, while cancelling the scope still ends a pending delay.
 */
private fun BringIntoViewRequester.requestBringIntoView(
    coroutineScope: CoroutineScope,
    delayMs: Long = 0L
) {
    if (delayMs <= 0L) {
        coroutineScope.launch {
            runCatching { bringIntoView() }
        }
        return
    }

    coroutineScope.launch {
        delay(delayMs)
        runCatching { bringIntoView() }
    }
}

/**
 * Returns at once when disabled. Off television it focuses the field, shows the keyboard and
 * scrolls now and again after 180 ms. On television it only sets the flags and scrolls once,
 * leaving focus and keyboard to the LaunchedEffect keyed on acceptsInput and
 * pendingInputActivation.
 */
private fun activateInput(
    enabled: Boolean,
    isTelevisionDevice: Boolean,
    textFieldFocusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
    setAcceptsInput: (Boolean) -> Unit,
    coroutineScope: CoroutineScope,
    bringIntoViewRequester: BringIntoViewRequester,
    setPendingInputActivation: (Boolean) -> Unit
) {
    if (!enabled) return
    if (!isTelevisionDevice) {
        setAcceptsInput(true)
        textFieldFocusRequester.requestFocus()
        keyboardController?.show()
        bringIntoViewRequester.requestBringIntoView(coroutineScope)
        bringIntoViewRequester.requestBringIntoView(coroutineScope, delayMs = 180L)
        return
    }

    // acceptsInput must be set here, because the LaunchedEffect acts only when it and the pending
    // flag are both true.
    setAcceptsInput(true)
    setPendingInputActivation(true)
    bringIntoViewRequester.requestBringIntoView(coroutineScope)
}

/**
 * A pure check kept separate from the composable; it is true only on television with input mode
 * on.
 */
internal fun shouldConsumeSearchInputBack(
    isTelevisionDevice: Boolean,
    acceptsInput: Boolean
): Boolean {
    return isTelevisionDevice && acceptsInput
}
