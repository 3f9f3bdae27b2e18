/*
 * Shows a destructive confirmation dialog for deleting a group, takes all its text from a labels
 * object and reports the user's choice through two callbacks. Dismissal and both footer buttons go
 * through guards that read the shared canInteract flag. A one-time effect sets that flag after the
 * delay, so no callback fires before then.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import kotlinx.coroutines.delay

@Composable
internal fun LiveDeleteGroupDialog(
    labels: LiveDeleteGroupDialogLabels,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    var canInteract by remember { mutableStateOf(false) }
    // Ignore clicks for a short moment after the dialog opens so a held key doesn't trigger an action.
    LaunchedEffect(Unit) {
        delay(500L)
        canInteract = true
    }
    // Keyed on onDismiss so a new callback gets a new guard. The same guard serves both the
    // dialog's own dismiss and the cancel button.
    val guardedDismiss: () -> Unit = remember(onDismiss) {
        { if (canInteract) onDismiss() }
    }
    PremiumDialog(
        title = labels.title,
        body = labels.body,
        onDismiss = guardedDismiss,
        widthFraction = 0.36f,
        content = ComposableSingletonsLiveDeleteGroupDialogKt.`lambda$-183940630`,
        footer = {
            PremiumDialogFooterButton(
                text = labels.cancel,
                onClick = guardedDismiss
            )
            val guardedConfirm: () -> Unit = remember(onConfirm) {
                { if (canInteract) onConfirm() }
            }
            PremiumDialogFooterButton(
                text = labels.confirm,
                onClick = guardedConfirm,
                isDestructive = true
            )
        }
    )
}
