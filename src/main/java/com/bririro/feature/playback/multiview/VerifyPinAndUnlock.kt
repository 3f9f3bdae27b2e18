/*
 * Checks an entered PIN. On success it unlocks and selects the pending category and closes the PIN
 * dialog. On failure it only sets the error message and leaves the dialog open.
 */
package com.bririro.feature.playback.multiview

import androidx.compose.runtime.MutableState

import com.bririro.domain.model.Category

internal suspend fun verifyPinAndUnlock(
    onVerifyPin: suspend (String) -> Boolean,
    pin: String,
    onUnlockCategory: (Long) -> Unit,
    onSelectCategory: (Category) -> Unit,
    incorrectPinMessage: String,
    pendingLockedCategory: MutableState<Category?>,
    showPinDialog: MutableState<Boolean>,
    pinError: MutableState<String?>
) {
    if (onVerifyPin(pin)) {
        // A correct PIN with no pending category changes nothing.
        pendingLockedCategory.value?.let { category ->
            onUnlockCategory(category.id)
            showPinDialog.value = false
            pinError.value = null
            pendingLockedCategory.value = null
            onSelectCategory(category)
        }
    } else {
        pinError.value = incorrectPinMessage
    }
}
