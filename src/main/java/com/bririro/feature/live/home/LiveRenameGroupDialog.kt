/*
 * Shows a modal dialog for renaming a group, with a single-line text field prefilled with the
 * current name and cancel and confirm buttons. On first composition it focuses the field and opens
 * the soft keyboard. Only after a 500 ms delay does it set a flag that unlocks dismissal, cancel
 * and confirm, so input that lands while the dialog is opening cannot close or submit it. Both
 * confirm paths, the keyboard Done action and the confirm button, trim the text and pass it on
 * only when it is not blank. Each exit hides the keyboard before calling back. The card width
 * comes from whether the device is a television and, if not, from the available width.
 */
package com.bririro.feature.live.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text
import com.bririro.core.ui.design.FocusSpec
import com.bririro.core.ui.design.requestFocusSafely
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import kotlinx.coroutines.delay

/**
 * Keeps no visibility state of its own, so the caller must stop showing it from onDismissRequest
 * or onConfirm. A null supportingText leaves the field without a supporting line.
 */
@Composable
internal fun LiveRenameGroupDialog(
    initialName: String,
    supportingText: String?,
    labels: LiveRenameGroupDialogLabels,
    onDismissRequest: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // Keyed on initialName, so passing a different initial name discards the edit.
    // rememberSaveable keeps typed text across activity recreation while the key stays the same.
    var name by rememberSaveable(initialName) { mutableStateOf(initialName) }
    // Uses plain remember rather than rememberSaveable, so after recreation the guard starts false
    // again and the delay below runs again.
    var canInteract by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    val isTelevisionDevice = rememberIsTelevisionDevice()

    // The Unit key runs this once each time the dialog enters composition. Focus is requested
    // before the keyboard is shown so that the keyboard targets the field. Until the delay ends,
    // every handler ignores input: a back press at 200 ms does nothing, while one at 600 ms
    // dismisses.
    LaunchedEffect(Unit) {
        focusRequester.requestFocusSafely("LiveRenameGroupDialog", "Rename group field")
        keyboardController?.show()
        delay(500)
        canInteract = true
    }

    // The Dialog's dismiss callback covers back presses and taps outside the card. It is gated by
    // the same flag as the cancel button.
    Dialog(
        onDismissRequest = {
            if (canInteract) {
                keyboardController?.hide()
                onDismissRequest()
            }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Declared locally so it reads name, canInteract and the handlers directly. Only the
        // sizing modifier differs between the television and non-television branches below.
        @Composable
        fun DialogCard(cardModifier: Modifier) {
            Surface(
                modifier = cardModifier,
                shape = RoundedCornerShape(24.dp),
                colors = SurfaceDefaults.colors(
                    containerColor = surfaceElevated
                )
            ) {
                // The gradient runs top to bottom, from primary at 8% alpha to transparent, over
                // the elevated surface colour. It sits behind the padding, so it fills the card
                // edge to edge.
                Column(
                    modifier = Modifier
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(
                                    primary.copy(alpha = 0.08f),
                                    Color.Transparent
                                )
                            )
                        )
                        .padding(28.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text(
                        text = labels.title,
                        style = MaterialTheme.typography.headlineMedium,
                        color = onSurface
                    )
                    Text(
                        text = labels.hint,
                        style = MaterialTheme.typography.bodyMedium,
                        color = onSurfaceDim
                    )
                    // This field carries the focusRequester that the launched effect targets. The
                    // supportingText mapping yields either a composable slot or null, so no slot
                    // is added when there is no text. The Done action repeats the confirm logic
                    // because handleConfirm is only declared later, inside the Row.
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        label = { Text(labels.nameLabel) },
                        supportingText = supportingText?.let { text -> { Text(text) } },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                val trimmedName = name.trim()
                                if (canInteract && trimmedName.isNotBlank()) {
                                    keyboardController?.hide()
                                    onConfirm(trimmedName)
                                }
                            }
                        ),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = onSurface,
                            unfocusedTextColor = onSurface,
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            cursorColor = primary,
                            focusedBorderColor = primary,
                            unfocusedBorderColor = primary.copy(alpha = 0.55f),
                            focusedLabelColor = primary,
                            unfocusedLabelColor = onSurfaceDim
                        )
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Applies the same rule as the Dialog's dismiss callback, so Cancel and
                        // back behave the same once interaction is allowed.
                        val handleCancel = {
                            if (canInteract) {
                                keyboardController?.hide()
                                onDismissRequest()
                            }
                        }
                        // Trims when clicked, so "  News " is confirmed as "News", while "   "
                        // trims to empty and is ignored. The canInteract check here also guards
                        // any click path that is not gated by enabled.
                        val handleConfirm = {
                            val trimmedName = name.trim()
                            if (canInteract && trimmedName.isNotBlank()) {
                                keyboardController?.hide()
                                onConfirm(trimmedName)
                            }
                        }
                        // Both the button's onClick and the mouseClickable modifier call
                        // handleCancel, so the canInteract check inside it gates either input
                        // route.
                        Button(
                            onClick = handleCancel,
                            modifier = Modifier.mouseClickable(onClick = handleCancel),
                            scale = ButtonDefaults.scale(
                                focusedScale = 1.06f
                            ),
                            colors = ButtonDefaults.colors(
                                containerColor = Color.White.copy(alpha = 0.08f),
                                contentColor = onSurface,
                                focusedContainerColor = Color.White.copy(alpha = 0.16f),
                                focusedContentColor = onSurface
                            ),
                            border = ButtonDefaults.border(
                                focusedBorder = Border(
                                    border = BorderStroke(FocusSpec.borderWidth, focusBorder)
                                )
                            )
                        ) {
                            Text(text = labels.cancel)
                        }
                        // Computed during composition, so the confirm button's enabled state
                        // updates on every edit and when canInteract flips after the delay.
                        val trimmedName = name.trim()
                        // The same enabled condition goes to the Button and to mouseClickable, so
                        // neither focus-and-press input nor mouse clicks act while the name is
                        // blank or the delay is still running.
                        Button(
                            onClick = handleConfirm,
                            modifier = Modifier.mouseClickable(
                                enabled = canInteract && trimmedName.isNotBlank(),
                                onClick = handleConfirm
                            ),
                            enabled = canInteract && trimmedName.isNotBlank(),
                            scale = ButtonDefaults.scale(
                                focusedScale = 1.06f
                            ),
                            colors = ButtonDefaults.colors(
                                containerColor = primary,
                                contentColor = Color.White,
                                focusedContainerColor = primary.copy(alpha = 0.84f),
                                focusedContentColor = Color.White
                            ),
                            border = ButtonDefaults.border(
                                focusedBorder = Border(
                                    border = BorderStroke(FocusSpec.borderWidth, focusBorder)
                                )
                            )
                        ) {
                            Text(
                                text = labels.confirm
                            )
                        }
                    }
                }
            }
        }

        // On a television the card always takes 42% of the width, without measuring the window.
        if (isTelevisionDevice) {
            DialogCard(
                cardModifier = Modifier.fillMaxWidth(0.42f)
            )
        } else {
            // BoxWithConstraints exposes maxWidth for the breakpoints below. Because
            // usePlatformDefaultWidth is false, the fractions apply to the full width the dialog
            // window is given rather than the platform's default dialog width.
            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                DialogCard(
                    cardModifier = when {
                        // Narrower screens give the card a larger share, so the absolute width
                        // stays in a similar range. At 600 dp the card is 540 dp (90%), at 1000 dp
                        // it is 580 dp (58%), and at 1400 dp it is 588 dp (42%).
                        maxWidth < 700.dp -> Modifier.fillMaxWidth(0.9f)
                        maxWidth < 1280.dp -> Modifier.fillMaxWidth(0.58f)
                        else -> Modifier.fillMaxWidth(0.42f)
                    }
                )
            }
        }
    }
}
