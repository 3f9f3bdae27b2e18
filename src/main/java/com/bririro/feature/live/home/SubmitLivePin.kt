/*
 * Handles a PIN entered in the live home PIN dialog and picks a path by which request is pending.
 * A pending category unlock is checked by the view model's unlock call itself. Otherwise the PIN
 * is verified, and if it is correct the pending channel opens and any pending lock toggle is
 * applied. Results reach the caller only through the callbacks, which either close the dialog and
 * clear the pending requests or set an error text.
 */
package com.bririro.feature.live.home

import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Result
import com.bririro.feature.live.presentation.home.HomeUiState

internal suspend fun submitLivePin(
    pendingUnlockCategory: Category?,
    viewModel: HomeViewModel,
    pin: String,
    onShowPinDialogChange: (Boolean) -> Unit,
    onPinErrorChange: (String?) -> Unit,
    pendingUnlockChannel: Channel?,
    pendingLockToggleCategory: Category?,
    onPendingUnlockCategoryChange: (Category?) -> Unit,
    onPendingUnlockChannelChange: (Channel?) -> Unit,
    incorrectPinMessage: String,
    uiState: HomeUiState,
    onChannelClick: (Channel, Category?, LegacyProvider?, Long?, Long?) -> Unit,
    resolveProviderForChannel: (Channel) -> LegacyProvider?,
    onPendingLockToggleCategoryChange: (Category?) -> Unit
) {
    if (pendingUnlockCategory != null) {
        // Only the exact "Incorrect PIN" message is replaced by the caller's incorrectPinMessage.
        // Any other error text is shown as returned, and the dialog stays open.
        when (val result = viewModel.unlockCategoryWithPin(pendingUnlockCategory, pin)) {
            is Result.Success -> {
                onShowPinDialogChange(false)
                onPinErrorChange(null)
                onPendingUnlockCategoryChange(null)
                onPendingUnlockChannelChange(null)
            }
            is Result.Error -> onPinErrorChange(
                if (result.message == "Incorrect PIN") incorrectPinMessage else result.message
            )
            Result.Loading -> Unit
        }
    } else if (viewModel.verifyPin(pin)) {
        onShowPinDialogChange(false)
        onPinErrorChange(null)
        if (pendingUnlockChannel != null) {
            viewModel.clearPreview()
            onChannelClick(
                pendingUnlockChannel,
                uiState.selectedCategory,
                resolveProviderForChannel(pendingUnlockChannel),
                (uiState.activeLiveSource as? ActiveLiveSource.CombinedM3uSource)?.profileId,
                uiState.selectedCombinedSourceProviderId
            )
            onPendingUnlockChannelChange(null)
        }
        // Runs independently of the channel branch, so a pending channel and a pending lock toggle
        // are both handled by one correct PIN.
        pendingLockToggleCategory?.let { category ->
            viewModel.toggleCategoryLock(category)
            onPendingLockToggleCategoryChange(null)
        }
        // Cleared on every successful verify, even when nothing was pending, so no stale request
        // outlives the dialog.
        onPendingUnlockCategoryChange(null)
        onPendingUnlockChannelChange(null)
    } else {
        onPinErrorChange(incorrectPinMessage)
    }
}
