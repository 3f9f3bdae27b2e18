/*
 * Shared settings UI pieces: a label-and-value stat tile, a tinted action chip, a border builder
 * for EPG actions, and a single-line text field for an EPG source that behaves differently on TV
 * and touch devices. The field keeps its own TextFieldValue that mirrors the caller's string, plus
 * flags for container focus, inner field focus, whether input is accepted and whether activation
 * is pending. On TV a click on the outer surface only sets flags, and a LaunchedEffect then moves
 * focus into the inner BasicTextField and shows the keyboard. Back, Done and the public
 * dismissInput all end editing through dismissEpgSourceFieldInput, which clears the flags, hides
 * the keyboard and clears focus, and on TV puts focus back on the outer surface.
 */
package com.bririro.feature.settings.presentation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.design.FocusSpec
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onBackground
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.surfaceHighlight
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
internal fun SettingsOverviewStat(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    // A 28% alpha highlight fill behind 12 dp rounded corners sets the tile apart from the screen
    // background.
    Column(
        modifier = modifier
            .background(surfaceHighlight.copy(alpha = 0.28f), RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The label is uppercased with the device's default locale, so locale-specific case rules
        // apply.
        Text(
            text = label.uppercase(Locale.getDefault()),
            style = MaterialTheme.typography.labelSmall,
            color = onSurfaceDim
        )
        Text(
            text = value,
            style = MaterialTheme.typography.titleSmall,
            color = onBackground,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
internal fun CompactSettingsActionChip(
    label: String,
    color: Color,
    enabled: Boolean = true,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A disabled chip uses alpha 0.08 for its fill and 0.42 for its content in both the normal and
    // focused slots, so focus does not change its look; an enabled chip deepens its fill from 0.14
    // to 0.28 on focus. A focused scale of 1f keeps the chip from growing when focused.
    TvClickableSurface(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = color.copy(alpha = if (enabled) 0.14f else 0.08f),
            contentColor = color.copy(alpha = if (enabled) 1f else 0.42f),
            focusedContainerColor = color.copy(alpha = if (enabled) 0.28f else 0.08f),
            focusedContentColor = color.copy(alpha = if (enabled) 1f else 0.42f),
            disabledContainerColor = color.copy(alpha = 0.08f),
            disabledContentColor = color.copy(alpha = 0.42f)
        ),
        border = ClickableSurfaceDefaults.border(
            border = Border(BorderStroke(1.dp, AppColors.divider), shape = RoundedCornerShape(8.dp)),
            focusedBorder = Border(
                BorderStroke(FocusSpec.borderWidth, focusBorder),
                shape = RoundedCornerShape(8.dp)
            )
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
    ) {
        // The text color is set here with the same enabled and disabled alpha rule, so it does not
        // rely on the surface's content color.
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            style = MaterialTheme.typography.labelSmall,
            color = color.copy(alpha = if (enabled) 1f else 0.42f)
        )
    }
}

@Composable
internal fun EpgSourceTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier
) {
    // The palette is resolved from the current app colors on each composition.
    val palette = SettingsDesignTokens.colors(AppColors.current)
    val isTelevisionDevice = rememberIsTelevisionDevice()
    // There are two focus targets: fieldFocusRequester is the outer clickable surface that D-pad
    // navigation lands on, and imeFocusRequester is the inner BasicTextField that receives typing.
    val fieldFocusRequester = remember { FocusRequester() }
    val imeFocusRequester = remember { FocusRequester() }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    var hasContainerFocus by remember { mutableStateOf(false) }
    var hasImeFocus by remember { mutableStateOf(false) }
    // This flag is keyed on the device type. Touch devices start with it true, so the field is
    // editable at once. TV starts with it false, which keeps the inner field read-only and
    // unfocusable until the surface is clicked.
    var acceptsImeInput by remember(isTelevisionDevice) { mutableStateOf(!isTelevisionDevice) }
    var shouldActivateImeAfterFocus by remember { mutableStateOf(false) }
    var textFieldValue by remember {
        mutableStateOf(TextFieldValue(value, TextRange(value.length)))
    }
    val density = LocalDensity.current
    // Reading the IME inset here makes a keyboard height change restart the effect below.
    val imeBottom = WindowInsets.ime.getBottom(density)
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    LaunchedEffect(imeBottom) {
        // The field is scrolled into view only when the keyboard is showing and one of the two
        // focus targets holds focus. Any exception from bringIntoView is discarded.
        if ((hasImeFocus || hasContainerFocus) && imeBottom > 0) {
            runCatching { bringIntoViewRequester.bringIntoView() }
        }
    }

    LaunchedEffect(value) {
        // This guard skips echoes of the field's own edits, so typing keeps its selection. An
        // external change clamps the selection and composition to the new length. For example, a
        // cursor at 6 becomes 3 when the value changes to "abc". A composition whose start ends up
        // after its end is dropped.
        if (value != textFieldValue.text) {
            val selectionStart = textFieldValue.selection.start.coerceIn(0, value.length)
            val selectionEnd = textFieldValue.selection.end.coerceIn(0, value.length)
            val composition = textFieldValue.composition?.let { current ->
                val start = current.start.coerceIn(0, value.length)
                val end = current.end.coerceIn(0, value.length)
                if (start <= end) TextRange(start, end) else null
            }
            textFieldValue = textFieldValue.copy(
                text = value,
                selection = TextRange(selectionStart, selectionEnd),
                composition = composition
            )
        }
    }

    // On TV the text field only takes focus once the surface has been clicked
    LaunchedEffect(acceptsImeInput, shouldActivateImeAfterFocus) {
        // The effect restarts whenever either key flips but acts only when both flags are true on
        // a TV. It then clears the pending flag, so each click activates input once. The scroll
        // waits 120 ms after the keyboard show request.
        if (isTelevisionDevice && acceptsImeInput && shouldActivateImeAfterFocus) {
            imeFocusRequester.requestFocus()
            softwareKeyboardController?.show()
            bringIntoViewRequester.requestBringIntoView(scope, 120L)
            shouldActivateImeAfterFocus = false
        }
    }

    // Back is intercepted only while editing is active or pending. Otherwise the back press
    // reaches outer handlers, such as closing the settings screen.
    BackHandler(
        enabled = shouldConsumeEpgSourceFieldBack(
            isTelevisionDevice = isTelevisionDevice,
            hasInputFocus = hasImeFocus,
            pendingInputActivation = shouldActivateImeAfterFocus,
            acceptsInput = acceptsImeInput
        )
    ) {
        dismissEpgSourceFieldInput(
            keyboardController = softwareKeyboardController,
            focusManager = focusManager,
            isTelevisionDevice = isTelevisionDevice,
            fieldFocusRequester = fieldFocusRequester,
            shouldActivateImeAfterFocus = { shouldActivateImeAfterFocus = it },
            acceptsImeInput = { acceptsImeInput = it }
        )
    }

    // On TV the click only flips flags. The focus request runs in the effect above after
    // recomposition, once focusProperties sees acceptsImeInput as true. On touch devices focus and
    // the keyboard are requested at once, and the field is scrolled into view immediately and
    // again after 180 ms.
    TvClickableSurface(
        onClick = {
            if (isTelevisionDevice) {
                acceptsImeInput = true
                shouldActivateImeAfterFocus = true
                bringIntoViewRequester.requestBringIntoView(scope)
            } else {
                acceptsImeInput = true
                imeFocusRequester.requestFocus()
                softwareKeyboardController?.show()
                bringIntoViewRequester.requestBringIntoView(scope)
                bringIntoViewRequester.requestBringIntoView(scope, 180L)
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .focusRequester(fieldFocusRequester)
            .bringIntoViewRequester(bringIntoViewRequester)
            .onFocusChanged {
                hasContainerFocus = it.isFocused
            },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = palette.searchSurface,
            focusedContainerColor = palette.searchFocusedSurface
        ),
        border = ClickableSurfaceDefaults.border(
            border = Border(
                border = BorderStroke(1.dp, palette.divider),
                shape = RoundedCornerShape(8.dp)
            ),
            focusedBorder = Border(
                border = BorderStroke(SettingsDesignTokens.focusStroke, palette.focusOutline),
                shape = RoundedCornerShape(8.dp)
            )
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
    ) {
        Box(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 10.dp)
        ) {
            // The placeholder follows the caller's value, not the local text, and is drawn
            // underneath the text field in the same Box.
            if (value.isEmpty()) {
                Text(
                    text = placeholder,
                    color = palette.searchPlaceholder,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // Local state takes every change, including selection-only and composition changes.
            // The caller is notified only when the text itself differs from value.
            BasicTextField(
                value = textFieldValue,
                onValueChange = {
                    textFieldValue = it
                    if (it.text != value) onValueChange(it.text)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(imeFocusRequester)
                    .focusProperties {
                        // On TV the inner field can take focus only after activation. While it is
                        // active, leaving left or right is cancelled, so the D-pad cannot move
                        // focus out of the field.
                        canFocus = !isTelevisionDevice || acceptsImeInput
                        if (isTelevisionDevice && acceptsImeInput) {
                            left = FocusRequester.Cancel
                            right = FocusRequester.Cancel
                        }
                    }
                    .onPreviewKeyEvent { event ->
                        // While typing on a TV, left/right move the cursor instead of focus
                        val isHorizontal = event.key == Key.DirectionLeft || event.key == Key.DirectionRight
                        // Both KeyDown and KeyUp of a horizontal key are consumed, but only
                        // KeyDown moves the cursor, and any selection collapses to one point. For
                        // example, with a selection of 2..5 in a 7-character text, Left gives a
                        // cursor at 1 and Right gives 6. Right at the end stays at the length, and
                        // Left at 0 stays at 0.
                        if (isTelevisionDevice && acceptsImeInput && hasImeFocus && isHorizontal) {
                            if (event.type == KeyEventType.KeyDown) {
                                val selection = textFieldValue.selection
                                val cursor = if (event.key == Key.DirectionLeft) {
                                    (selection.min - 1).coerceAtLeast(0)
                                } else {
                                    (selection.max + 1).coerceAtMost(textFieldValue.text.length)
                                }
                                textFieldValue = textFieldValue.copy(selection = TextRange(cursor))
                            }
                            true
                        } else {
                            false
                        }
                    }
                    .onFocusChanged { state ->
                        hasImeFocus = state.isFocused
                        // Gaining focus schedules a scroll 120 ms later. Losing focus hides the
                        // keyboard and, on TV, revokes input, so the next click must activate it
                        // again.
                        if (state.isFocused) {
                            scope.launch {
                                delay(120)
                                runCatching { bringIntoViewRequester.bringIntoView() }
                            }
                        } else {
                            if (isTelevisionDevice) {
                                acceptsImeInput = false
                            }
                            softwareKeyboardController?.hide()
                        }
                    },
                readOnly = isTelevisionDevice && !acceptsImeInput,
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = palette.searchText),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    dismissEpgSourceFieldInput(
                        keyboardController = softwareKeyboardController,
                        focusManager = focusManager,
                        isTelevisionDevice = isTelevisionDevice,
                        fieldFocusRequester = fieldFocusRequester,
                        shouldActivateImeAfterFocus = { shouldActivateImeAfterFocus = it },
                        acceptsImeInput = { acceptsImeInput = it }
                    )
                }),
                singleLine = true,
                cursorBrush = SolidColor(palette.cursor)
            )
        }
    }
}

/**
 * A coroutine is launched on the given scope, so the caller never suspends. With a zero delay the
 * scroll is attempted right away, and any exception it throws is discarded.
 */
private fun androidx.compose.foundation.relocation.BringIntoViewRequester.requestBringIntoView(
    scope: CoroutineScope,
    delayMillis: Long = 0L
) {
    scope.launch {
        if (delayMillis > 0) delay(delayMillis)
        runCatching { bringIntoView() }
    }
}

private fun dismissEpgSourceFieldInput(
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    isTelevisionDevice: Boolean,
    fieldFocusRequester: FocusRequester,
    shouldActivateImeAfterFocus: (Boolean) -> Unit,
    acceptsImeInput: (Boolean) -> Unit
) {
    // The flags are cleared first, so the next composition makes the inner field unfocusable on TV
    // and turns off the back handler. The keyboard is hidden, and all focus is cleared by force.
    // On TV, focus is then put back on the outer surface so the D-pad still has a target. On touch
    // devices nothing is left focused.
    shouldActivateImeAfterFocus(false)
    acceptsImeInput(false)
    keyboardController?.hide()
    focusManager.clearFocus(force = true)
    if (isTelevisionDevice) {
        fieldFocusRequester.requestFocus()
    }
}

/**
 * Back is consumed if the inner field has focus, if activation is pending, or if a TV still
 * accepts input. For example, TV=true, focus=false, pending=false and accepts=true gives true. A
 * touch device with only acceptsInput true gives false, because that flag starts true there and
 * must not block Back.
 */
fun shouldConsumeEpgSourceFieldBack(
    isTelevisionDevice: Boolean,
    hasInputFocus: Boolean,
    pendingInputActivation: Boolean,
    acceptsInput: Boolean
): Boolean {
    return hasInputFocus || pendingInputActivation || (isTelevisionDevice && acceptsInput)
}

/**
 * The focus outline of the EPG assignment actions; a disabled action shows none.
 */
internal fun epgActionBorder(shape: RoundedCornerShape, enabled: Boolean = true): androidx.tv.material3.ClickableSurfaceBorder =
    ClickableSurfaceDefaults.border(
        border = Border(BorderStroke(1.dp, AppColors.divider.copy(alpha = if (enabled) 1f else 0.42f)), shape = shape),
        focusedBorder = Border(BorderStroke(FocusSpec.borderWidth, focusBorder), shape = shape).takeIf { enabled }
    )

/**
 * Ends text input in the same order as dismissEpgSourceFieldInput, on the field's state holders.
 */
internal fun dismissInput(
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    isTelevisionDevice: Boolean,
    containerFocusRequester: FocusRequester,
    pendingInputActivation: androidx.compose.runtime.MutableState<Boolean>,
    acceptsInput: androidx.compose.runtime.MutableState<Boolean>
) {
    // The caller's MutableState holders are turned into the setter lambdas the private helper
    // expects. The positional arguments follow its parameter order.
    dismissEpgSourceFieldInput(
        keyboardController,
        focusManager,
        isTelevisionDevice,
        containerFocusRequester,
        { pendingInputActivation.value = it },
        { acceptsInput.value = it }
    )
}
