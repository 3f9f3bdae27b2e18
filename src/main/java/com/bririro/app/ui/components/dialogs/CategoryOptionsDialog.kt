/*
 * Shows a modal options dialog for one category: its name, a hint, one full-width button for each
 * supplied callback, and a close button. A null callback leaves its action out, so callers choose
 * the menu by what they pass. A canInteract flag starts false and turns true after a short delay.
 * Until then, dismiss requests, back presses, outside clicks and every button do nothing, and key
 * events pass through a blocker built from the same flag. PremiumDialogAction draws each option
 * button, using error colors for destructive ones.
 */
package com.bririro.app.ui.components.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text

import com.bririro.app.R
import com.bririro.core.ui.components.dialogs.rememberDialogOpenGestureBlocker
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.domain.model.Category

import kotlinx.coroutines.delay

/**
 * Only callbacks decide which actions appear. isPinned only picks the pin or unpin label, and the
 * lock label comes from category.isUserProtected rather than from a parameter.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun CategoryOptionsDialog(
    category: Category,
    onDismissRequest: () -> Unit,
    onSetDefault: (() -> Unit)? = null,
    isPinned: Boolean = false,
    onTogglePin: (() -> Unit)? = null,
    onRename: (() -> Unit)? = null,
    onHide: (() -> Unit)? = null,
    onHideFromLiveTv: (() -> Unit)? = null,
    onClearRecent: (() -> Unit)? = null,
    onToggleLock: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
    onReorder: (() -> Unit)? = null,
    onOrganize: (() -> Unit)? = null
) {
    // Shared guard for every input path below. It is remembered, so it stays true once set for as
    // long as this dialog is in composition.
    var canInteract by remember {
        mutableStateOf(false)
    }
    // Gets the flag on each recomposition and is attached as the Surface's preview key handler, so
    // it sees key events before the buttons inside do.
    val openGestureBlocker = rememberDialogOpenGestureBlocker(canInteract)

    // Ignore input briefly so the gesture that opened the dialog doesn't trigger an action
    LaunchedEffect(Unit) {
        // The flag flips 500 ms after the first composition; the Unit key means reopening the
        // dialog starts the wait again.
        delay(500)
        canInteract = true
    }

    // Used both as the Dialog's dismiss handler and by the Close button, so neither can close the
    // dialog during the opening delay.
    val guardedDismiss = {
        if (canInteract) {
            onDismissRequest()
        }
    }

    // The properties read canInteract during composition, so back and outside-click dismissal
    // switch on when the flag's change recomposes the dialog. Turning off the platform width lets
    // the width rule below size the panel.
    Dialog(
        onDismissRequest = guardedDismiss,
        properties = DialogProperties(
            dismissOnBackPress = canInteract,
            dismissOnClickOutside = canInteract,
            usePlatformDefaultWidth = false
        )
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The panel width is a share of the available width, for example 960 dp falls in the
            // middle band and gives 0.56 × 960 ≈ 538 dp, while 600 dp gives 540 dp.
            val widthFactor = when {
                maxWidth < 700.dp -> 0.9f
                maxWidth < 1280.dp -> 0.56f
                else -> 0.38f
            }
            // The preview key handler sits on the Surface so it covers every button in the column.
            Surface(
                modifier = Modifier
                    .fillMaxWidth(widthFactor)
                    .onPreviewKeyEvent(openGestureBlocker),
                shape = RoundedCornerShape(24.dp),
                colors = SurfaceDefaults.colors(containerColor = surfaceElevated)
            ) {
                // The gradient fades from a faint primary tint at the top to transparent, and it
                // is drawn over the Surface's elevated container color.
                Column(
                    modifier = Modifier
                        .background(
                            brush = Brush.verticalGradient(
                                listOf(
                                    primary.copy(alpha = 0.08f),
                                    Color.Transparent
                                )
                            )
                        )
                        .padding(28.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = category.name,
                        style = MaterialTheme.typography.headlineMedium,
                        color = onSurface
                    )
                    Text(
                        text = stringResource(R.string.library_saved_manage_hint),
                        style = MaterialTheme.typography.bodyMedium,
                        color = onSurfaceDim
                    )
                    // Every action wraps its callback in the same canInteract check. Most leave
                    // closing the dialog to the caller.
                    onSetDefault?.let {
                        PremiumDialogAction(label = stringResource(R.string.category_options_set_default), onClick = { if (canInteract) it() })
                    }
                    // The label flips with isPinned, but the dialog does not update it by itself,
                    // so the caller must pass the new value after a toggle.
                    onTogglePin?.let {
                        PremiumDialogAction(
                            label = stringResource(if (isPinned) R.string.category_options_unpin else R.string.category_options_pin),
                            onClick = { if (canInteract) it() }
                        )
                    }
                    onRename?.let {
                        PremiumDialogAction(label = stringResource(R.string.category_options_rename), onClick = { if (canInteract) it() })
                    }
                    onHide?.let {
                        PremiumDialogAction(
                            label = stringResource(R.string.category_options_hide),
                            onClick = { if (canInteract) {
                                it()
                                onDismissRequest()
                            } }
                        )
                    }
                    onHideFromLiveTv?.let {
                        PremiumDialogAction(label = stringResource(R.string.category_options_hide_from_live_tv), onClick = { if (canInteract) it() })
                    }
                    onClearRecent?.let {
                        PremiumDialogAction(label = stringResource(R.string.category_options_clear_recent), onClick = { if (canInteract) it() }, isDestructive = true)
                    }
                    onReorder?.let {
                        PremiumDialogAction(
                            label = stringResource(R.string.category_options_reorder),
                            onClick = { if (canInteract) {
                                it()
                                onDismissRequest()
                            } }
                        )
                    }
                    onOrganize?.let {
                        PremiumDialogAction(label = stringResource(R.string.m3u_organize_items), onClick = { if (canInteract) it() })
                    }
                    // The label reads the category passed in, so it changes only when the caller
                    // supplies an updated category.
                    onToggleLock?.let {
                        PremiumDialogAction(
                            label = if (category.isUserProtected) stringResource(R.string.category_options_unlock) else stringResource(R.string.category_options_lock),
                            onClick = { if (canInteract) it() }
                        )
                    }
                    onDelete?.let {
                        PremiumDialogAction(label = stringResource(R.string.category_options_delete), onClick = { if (canInteract) it() }, isDestructive = true)
                    }
                    // Close is always shown. It is wired to guardedDismiss through both the button
                    // click and the mouse click.
                    Button(
                        onClick = guardedDismiss,
                        modifier = Modifier.mouseClickable(onClick = guardedDismiss),
                        colors = ButtonDefaults.colors(
                            containerColor = Color.White.copy(alpha = 0.08f),
                            contentColor = onSurface
                        )
                    ) {
                        Text(stringResource(R.string.close))
                    }
                }
            }
        }
    }
}

/**
 * Shared row button for the options. Both click routes call the same onClick, so any guard must
 * already be inside the lambda the caller passes.
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
private fun PremiumDialogAction(
    label: String,
    onClick: () -> Unit,
    isDestructive: Boolean = false
) {
    // isDestructive switches both the container and content colors together, so error text is
    // always drawn on an error container.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .mouseClickable(onClick = onClick),
        colors = ButtonDefaults.colors(
            containerColor = if (isDestructive) MaterialTheme.colorScheme.errorContainer else Color.White.copy(alpha = 0.08f),
            contentColor = if (isDestructive) MaterialTheme.colorScheme.onErrorContainer else onSurface
        )
    ) {
        Text(label)
    }
}
