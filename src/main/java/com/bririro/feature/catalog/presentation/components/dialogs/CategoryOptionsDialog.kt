/*
 * Shows a TV dialog of actions for one category, with one full-width button per action whose
 * callback is non-null, followed by a Cancel button that is always present. A single canInteract
 * flag starts false and becomes true 500 ms after the dialog enters composition. Until then, the
 * flag blocks every click handler, the back and outside-tap dismissal, and the key blocker on the
 * Surface. Each action button is drawn by PremiumDialogAction, which wires the same handler to
 * both the TV button click and a mouse click. Only Hide and Reorder close the dialog themselves;
 * every other action leaves closing to the caller.
 */
package com.bririro.feature.catalog.presentation.components.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.core.ui.theme.OnSurface
import com.bririro.core.ui.theme.OnSurfaceDim
import com.bririro.core.ui.theme.Primary
import com.bririro.core.ui.theme.SurfaceElevated
import com.bririro.feature.catalog.R
import kotlinx.coroutines.delay

/**
 * Each optional callback controls both whether its button exists and what it does, so passing null
 * removes that action entirely.
 */
@Composable
fun CategoryOptionsDialog(
    category: com.bririro.domain.model.Category,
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
    onOrganizeItems: (() -> Unit)? = null
) {
    // Because this is state held across recompositions, flipping it to true recomposes the dialog,
    // which refreshes the dismissal properties and every click guard below.
    var canInteract by remember { androidx.compose.runtime.mutableStateOf(false) }
    // Built from the current flag and attached to the Surface as a preview key handler, so it sees
    // key events before any button inside the Surface does.
    val inputBlocker = com.bririro.core.ui.components.dialogs.rememberDialogOpenGestureBlocker(canInteract)
    // Ignore input briefly after opening so the gesture that opened the dialog doesn't trigger an action
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time the dialog enters composition, so every fresh
        // opening restarts this wait.
        delay(500L)
        canInteract = true
    }

    // The Cancel button and platform dismissal both go through this wrapper, so during the first
    // 500 ms they do nothing.
    val requestDismiss = { if (canInteract) onDismissRequest() }

    // dismissOnBackPress and dismissOnClickOutside track canInteract, and usePlatformDefaultWidth
    // is off so the width comes from the fraction computed below.
    Dialog(
        onDismissRequest = requestDismiss,
        properties = androidx.compose.ui.window.DialogProperties(
            dismissOnBackPress = canInteract,
            dismissOnClickOutside = canInteract,
            usePlatformDefaultWidth = false
        )
    ) {
        androidx.compose.foundation.layout.BoxWithConstraints(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // For example, a 960 dp wide window falls into the middle band, giving 0.56 and about
            // 538 dp, while a 1920 dp window gives 0.38, about 730 dp.
            val dialogWidthFraction = when {
                maxWidth < 700.dp -> 0.90f
                maxWidth < 1280.dp -> 0.56f
                else -> 0.38f
            }
            Surface(
                modifier = Modifier.fillMaxWidth(dialogWidthFraction).onPreviewKeyEvent(inputBlocker),
                shape = RoundedCornerShape(24.dp),
                colors = SurfaceDefaults.colors(
                    containerColor = SurfaceElevated
                )
            ) {
                // Paints a faint Primary tint at the top that fades to transparent behind the
                // padded content.
                Column(
                    modifier = Modifier
                        .background(Brush.verticalGradient(listOf(Primary.copy(alpha = 0.08f), Color.Transparent)))
                        .padding(28.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = category.name,
                        color = OnSurface,
                        style = MaterialTheme.typography.headlineMedium
                    )
                    Text(
                        text = stringResource(R.string.library_saved_manage_hint),
                        color = OnSurfaceDim,
                        style = MaterialTheme.typography.bodyMedium
                    )

                    // Buttons appear in the order of these blocks, whichever callbacks the caller
                    // supplies.
                    if (onSetDefault != null) {
                        PremiumDialogAction(
                            text = stringResource(R.string.category_options_set_default),
                            onClick = { if (canInteract) onSetDefault() }
                        )
                    }

                    // The label depends only on the isPinned argument, so the caller must pass the
                    // current pin state for the text to match.
                    if (onTogglePin != null) {
                        PremiumDialogAction(
                            text = stringResource(if (isPinned) R.string.category_options_unpin else R.string.category_options_pin),
                            onClick = { if (canInteract) onTogglePin() }
                        )
                    }

                    if (onRename != null) {
                        PremiumDialogAction(
                            text = stringResource(R.string.category_options_rename),
                            onClick = { if (canInteract) onRename() }
                        )
                    }

                    // Calls onDismissRequest directly rather than requestDismiss, which behaves
                    // the same because the canInteract check already passed.
                    if (onHide != null) {
                        PremiumDialogAction(
                            text = stringResource(R.string.category_options_hide),
                            onClick = { if (canInteract) { onHide(); onDismissRequest() } }
                        )
                    }

                    if (onHideFromLiveTv != null) {
                        PremiumDialogAction(
                            text = stringResource(R.string.category_options_hide_from_live_tv),
                            onClick = { if (canInteract) onHideFromLiveTv() }
                        )
                    }

                    // Uses the error colour scheme to mark this action as destructive.
                    if (onClearRecent != null) {
                        PremiumDialogAction(
                            text = stringResource(R.string.category_options_clear_recent),
                            onClick = { if (canInteract) onClearRecent() },
                            isDestructive = true
                        )
                    }

                    // Like Hide, this action closes the dialog right after its callback runs.
                    if (onReorder != null) {
                        PremiumDialogAction(
                            text = stringResource(R.string.category_options_reorder),
                            onClick = { if (canInteract) { onReorder(); onDismissRequest() } }
                        )
                    }

                    if (onOrganizeItems != null) {
                        PremiumDialogAction(
                            text = stringResource(R.string.m3u_organize_items),
                            onClick = { if (canInteract) onOrganizeItems() }
                        )
                    }

                    // Unlike pinning, the lock label comes from the category itself through
                    // isUserProtected, not from a separate argument.
                    if (onToggleLock != null) {
                        PremiumDialogAction(
                            text = if (category.isUserProtected) {
                                stringResource(R.string.category_options_unlock)
                            } else {
                                stringResource(R.string.category_options_lock)
                            },
                            onClick = { if (canInteract) onToggleLock() }
                        )
                    }

                    if (onDelete != null) {
                        PremiumDialogAction(
                            text = stringResource(R.string.category_options_delete),
                            onClick = { if (canInteract) onDelete() },
                            isDestructive = true
                        )
                    }

                    // Both the button click and the mouse click route to requestDismiss, so Cancel
                    // obeys the same 500 ms guard.
                    androidx.tv.material3.Button(
                        onClick = requestDismiss,
                        modifier = Modifier.mouseClickable(onClick = requestDismiss),
                        colors = androidx.tv.material3.ButtonDefaults.colors(
                            containerColor = Color.White.copy(alpha = 0.08f),
                            contentColor = OnSurface
                        )
                    ) {
                        Text(text = stringResource(R.string.category_options_cancel))
                    }
                }
            }
        }
    }
}

/**
 * Draws one dialog action as a full-width TV button; isDestructive switches it from a translucent
 * white fill to the theme's error container colours.
 */
@Composable
private fun PremiumDialogAction(text: String, onClick: () -> Unit, isDestructive: Boolean = false) {
    // Attaches the same onClick to mouse clicks through mouseClickable, in addition to the
    // Button's own click handling.
    val modifier = Modifier
        .fillMaxWidth()
        .mouseClickable(onClick = onClick)

    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.colors(
            containerColor = if (isDestructive) MaterialTheme.colorScheme.errorContainer else Color.White.copy(alpha = 0.08f),
            contentColor = if (isDestructive) MaterialTheme.colorScheme.onErrorContainer else OnSurface
        )
    ) {
        Text(text)
    }
}
