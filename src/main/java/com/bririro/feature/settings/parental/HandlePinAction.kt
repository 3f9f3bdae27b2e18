/*
 * Routes a submitted PIN by the pending action, then closes the dialog and clears the shared
 * dialog state through the passed MutableState holders.
 */
package com.bririro.feature.settings.parental

import androidx.compose.runtime.MutableState

// Saves the pending protection changes once a new PIN is set or the existing one is verified.
internal suspend fun handlePinAction(
    viewModel: ParentalControlGroupViewModel,
    pin: String,
    incorrectPinMessage: String,
    pinAction: MutableState<CategoryPinAction?>,
    showPinDialog: MutableState<Boolean>,
    pinError: MutableState<String?>
) {
    when (pinAction.value) {
        CategoryPinAction.SET_NEW -> {
            viewModel.setParentalPin(pin)
            viewModel.saveProtectionChanges()
            showPinDialog.value = false
            pinAction.value = null
            pinError.value = null
        }

        CategoryPinAction.VERIFY_EXISTING -> {
            // On a wrong PIN the dialog stays open and pinAction stays set, so the next submit
            // verifies again; only the error text is shown.
            if (viewModel.verifyPin(pin)) {
                viewModel.saveProtectionChanges()
                showPinDialog.value = false
                pinAction.value = null
                pinError.value = null
            } else {
                pinError.value = incorrectPinMessage
            }
        }

        // With no pending action the submitted PIN is dropped.
        null -> Unit
    }
}
