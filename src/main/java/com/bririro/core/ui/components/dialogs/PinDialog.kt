/*
 * Composable wrapper that hands all its arguments to PinEntryDialog, passing onDismissRequest as
 * onDismiss; message defaults to null.
 */
package com.bririro.core.ui.components.dialogs

import androidx.compose.runtime.Composable

@Composable
fun PinDialog(
    onDismissRequest: () -> Unit,
    onPinEntered: (String) -> Unit,
    title: String,
    cancelLabel: String,
    message: String? = null
) {
    PinEntryDialog(
        title = title,
        cancelLabel = cancelLabel,
        onDismiss = onDismissRequest,
        onPinEntered = onPinEntered,
        message = message
    )
}
