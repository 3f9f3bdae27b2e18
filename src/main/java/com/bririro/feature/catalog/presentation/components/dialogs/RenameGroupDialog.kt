/*
 * Shows a modal dialog for renaming a group, with a title, a hint, a single-line name field and
 * Cancel and Save buttons. The typed name lives in saveable state. A launched effect focuses the
 * field, shows the keyboard and, after 500 ms, sets canInteract, which gates every dismiss and
 * confirm path. Confirm paths trim the name, hide the keyboard, and call onConfirm only with
 * non-empty text. The form is written once as a composable lambda and placed at a fixed width
 * fraction on television, or at a fraction chosen from the window's maximum width elsewhere.
 */
package com.bririro.feature.catalog.presentation.components.dialogs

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
import androidx.compose.ui.res.stringResource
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
import com.bririro.feature.catalog.R

import kotlinx.coroutines.delay

@Composable
fun RenameGroupDialog(
        initialName: String,
        supportingText: String?,
        onDismissRequest: () -> Unit,
        onConfirm: (String) -> Unit,
) {
    // Keyed on initialName, so the text survives recreation but resets to the new value, dropping
    // any edits, whenever the caller passes a different initialName.
    var name by rememberSaveable(initialName) { mutableStateOf(initialName) }
    // Plain remember, not saveable, so it starts false on every new composition, and only the
    // effect below ever sets it true.
    var canInteract by remember { mutableStateOf(false) }
    // The text field attaches this requester through its focusRequester modifier, which gives the
    // effect's focus request a target.
    val nameFieldFocusRequester = remember { FocusRequester() }
    // May be null, and every use is null-safe, so showing and hiding the keyboard is simply
    // skipped when no controller is present.
    val keyboardController = LocalSoftwareKeyboardController.current
    // Decides the sizing branch at the end of the dialog content.
    val isTelevision = rememberIsTelevisionDevice()

    // Keyed on Unit, so it runs once each time the dialog enters composition, not on each
    // keystroke; the steps run in order: focus, keyboard, wait, then enable input.
    LaunchedEffect(Unit) {
        nameFieldFocusRequester.requestFocusSafely(
            logTag = "RenameGroupDialog",
            targetLabel = "Rename group field",
        )
        keyboardController?.show()
        // Ignore dismiss and confirm input for a short moment after opening.
        delay(500)
        // From here on, the dialog dismiss, Cancel, Save and the keyboard Done action can take
        // effect.
        canInteract = true
    }

    // The dismiss callback is ignored until canInteract is true; disabling the platform default
    // width lets the form's fillMaxWidth fractions decide the actual width.
    Dialog(
        onDismissRequest = {
            if (canInteract) {
                // Hidden before the callback so the keyboard is already closing when the caller
                // tears the dialog down.
                keyboardController?.hide()
                onDismissRequest()
            }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Taking the width as a Modifier lets both sizing branches below share one layout.
        val form: @Composable (Modifier) -> Unit = { modifier ->
            Surface(
                modifier = modifier,
                shape = RoundedCornerShape(24.dp),
                colors = SurfaceDefaults.colors(containerColor = surfaceElevated),
            ) {
                // The gradient fades from primary at 8% alpha at the top to transparent, drawn
                // behind the 28 dp padding.
                Column(
                    modifier =
                        Modifier
                            .background(
                                Brush.verticalGradient(
                                    listOf(
                                        primary.copy(alpha = 0.08f),
                                        Color.Transparent,
                                    ),
                                ),
                            )
                            .padding(28.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    Text(
                        text = stringResource(R.string.category_options_rename),
                        color = onSurface,
                        style = MaterialTheme.typography.headlineMedium,
                    )
                    Text(
                        text = stringResource(R.string.library_saved_manage_hint),
                        color = onSurfaceDim,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // A null supportingText gives no supporting slot, and otherwise it is wrapped
                    // in Text; the Done action applies the same rule as Save, so "  Kids "
                    // confirms "Kids" while "   " trims to empty and does nothing.
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        modifier = Modifier.fillMaxWidth().focusRequester(nameFieldFocusRequester),
                        label = { Text(stringResource(R.string.common_name)) },
                        supportingText = supportingText?.let { { Text(it) } },
                        keyboardOptions =
                            KeyboardOptions(
                                imeAction = ImeAction.Done,
                            ),
                        keyboardActions =
                            KeyboardActions(
                                onDone = {
                                    val trimmed = name.trim()
                                    if (canInteract && trimmed.isNotEmpty()) {
                                        keyboardController?.hide()
                                        onConfirm(trimmed)
                                    }
                                },
                            ),
                        singleLine = true,
                        colors =
                            OutlinedTextFieldDefaults.colors(
                                focusedTextColor = onSurface,
                                unfocusedTextColor = onSurface,
                                focusedContainerColor = Color.Transparent,
                                unfocusedContainerColor = Color.Transparent,
                                cursorColor = primary,
                                focusedBorderColor = primary,
                                unfocusedBorderColor = primary.copy(alpha = 0.55f),
                                focusedLabelColor = primary,
                                unfocusedLabelColor = onSurfaceDim,
                            ),
                    )
                    // The Row holds two buttons 12 dp apart, Cancel first, then Save.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cancel shares the same 500 ms gate as the dialog's own dismiss, so an
                        // early press does nothing.
                        val cancel = {
                            if (canInteract) {
                                keyboardController?.hide()
                                onDismissRequest()
                            }
                        }
                        // Rechecks canInteract and the trimmed name even though the Save button is
                        // also disabled, so every route to it keeps the same rule.
                        val confirm = {
                            val trimmed = name.trim()
                            if (canInteract && trimmed.isNotEmpty()) {
                                keyboardController?.hide()
                                onConfirm(trimmed)
                            }
                        }
                        // Cancel is wired both as the button's onClick and through mouseClickable,
                        // using the same handler in both.
                        androidx.tv.material3.Button(
                            onClick = cancel,
                            modifier = Modifier.mouseClickable(onClick = cancel),
                            scale = androidx.tv.material3.ButtonDefaults.scale(focusedScale = 1.06f),
                            colors =
                                androidx.tv.material3.ButtonDefaults.colors(
                                    containerColor = Color.White.copy(alpha = 0.08f),
                                    contentColor = onSurface,
                                    focusedContainerColor = Color.White.copy(alpha = 0.16f),
                                    focusedContentColor = onSurface,
                                ),
                            border =
                                androidx.tv.material3.ButtonDefaults.border(
                                    focusedBorder =
                                        androidx.tv.material3.Border(
                                            border =
                                                androidx.compose.foundation.BorderStroke(
                                                    width = com.bririro.core.ui.design.FocusSpec.borderWidth,
                                                    color = focusBorder,
                                                ),
                                        ),
                                ),
                        ) {
                            // Cancel has a translucent white fill that rises from 8% to 16% alpha
                            // on focus, plus the shared focus border.
                            Text(stringResource(R.string.common_cancel))
                        }
                        // The enabled state is recomputed on each recomposition, so Save stays
                        // disabled during the first 500 ms and while the field is blank or
                        // whitespace only.
                        Button(
                            onClick = confirm,
                            modifier =
                                Modifier.mouseClickable(
                                    enabled = canInteract && name.trim().isNotEmpty(),
                                    onClick = confirm,
                                ),
                            enabled = canInteract && name.trim().isNotEmpty(),
                            scale = ButtonDefaults.scale(focusedScale = 1.06f),
                            colors =
                                ButtonDefaults.colors(
                                    containerColor = primary,
                                    contentColor = Color.White,
                                    focusedContainerColor = primary.copy(alpha = 0.84f),
                                    focusedContentColor = Color.White,
                                ),
                            border =
                                ButtonDefaults.border(
                                    focusedBorder =
                                        Border(
                                            border =
                                                BorderStroke(
                                                    width = FocusSpec.borderWidth,
                                                    color = focusBorder,
                                                ),
                                        ),
                                ),
                        ) {
                            // Save uses the primary colour, dropping to 84% alpha when focused,
                            // with the same 1.06 focus scale and border as Cancel.
                            Text(stringResource(R.string.common_save))
                        }
                    }
                }
            }
        }

        // On television the form always takes 42% of the dialog's width, whatever the screen size.
        if (isTelevision) {
            form(Modifier.fillMaxWidth(0.42f))
        } else {
            BoxWithConstraints(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
                propagateMinConstraints = false,
            ) {
                // The comparisons are strict, so with maxWidth 600 dp the form is 540 dp (0.90),
                // with 800 dp it is 464 dp (0.58), and at exactly 1280 dp it falls to 0.42, about
                // 538 dp.
                val widthFraction =
                    when {
                        maxWidth < 700.dp -> 0.90f
                        maxWidth < 1280.dp -> 0.58f
                        else -> 0.42f
                    }
                // The BoxWithConstraints centres the form horizontally inside the full-width box.
                form(Modifier.fillMaxWidth(widthFraction))
            }
        }
    }
}
