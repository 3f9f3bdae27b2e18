/*
 * Shows the shared PIN dialog and checks each entered PIN in a coroutine. A correct PIN calls
 * onUnlocked, and a wrong one leaves the dialog open with the incorrect-PIN message.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.bririro.core.ui.components.dialogs.PinDialog
import com.bririro.feature.catalog.R
import kotlinx.coroutines.launch

/** The parental PIN that a locked category or item asks for; the right one unlocks, a wrong one is refused. */
@Composable
internal fun CatalogUnlockPinDialog(
    verifyPin: suspend (String) -> Boolean,
    onDismiss: () -> Unit,
    onUnlocked: () -> Unit
) {
    // This scope is cancelled when the dialog leaves composition, which also cancels any check
    // still running.
    val scope = rememberCoroutineScope()
    var pinError by remember { mutableStateOf<String?>(null) }
    // Resolved here because stringResource can only be called during composition, not inside the
    // launched check.
    val incorrectPin = stringResource(R.string.movies_pin_incorrect)
    PinDialog(
        onDismissRequest = onDismiss,
        onPinEntered = { pin ->
            scope.launch { if (verifyPin(pin)) onUnlocked() else pinError = incorrectPin }
        },
        title = stringResource(R.string.category_options_unlock),
        cancelLabel = stringResource(R.string.action_cancel),
        message = pinError
    )
}
