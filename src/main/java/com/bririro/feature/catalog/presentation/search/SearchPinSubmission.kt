/*
 * Handles a PIN entered in the search screen's shared PIN dialog, which serves two purposes chosen
 * by pinIsForProtectionToggleState. When viewModel.verifyPin accepts the PIN, it either toggles
 * protection for the pending category or unlocks each pending item's category and opens that item
 * through its click callback. Both branches then close the dialog and clear the error. A wrong PIN
 * only sets the error message.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.runtime.MutableState
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series

// Verifies the entered PIN, then either applies the pending category protection
// toggle or unlocks and opens the pending item.
internal suspend fun submitPin(
    viewModel: SearchViewModel,
    pin: String,
    incorrectPinMessage: String,
    pinIsForProtectionToggleState: MutableState<Boolean>,
    pendingProtectionCategoryIdState: MutableState<Long?>,
    pendingProtectionContentTypeState: MutableState<ContentType?>,
    pendingProtectionCurrentlyProtectedState: MutableState<Boolean>,
    showPinDialogState: MutableState<Boolean>,
    pinErrorState: MutableState<String?>,
    pendingChannelState: MutableState<Channel?>,
    pendingMovieState: MutableState<Movie?>,
    pendingSeriesState: MutableState<Series?>,
    onChannelClick: (Channel) -> Unit,
    onMovieClick: (Movie) -> Unit,
    onSeriesClick: (Series) -> Unit
) {
    if (viewModel.verifyPin(pin)) {
        if (pinIsForProtectionToggleState.value) {
            val categoryId = pendingProtectionCategoryIdState.value
            val type = pendingProtectionContentTypeState.value
            // If either the category id or the content type is null, no toggle happens, but the
            // dialog still closes and the pending protection fields still reset below.
            if (categoryId != null && type != null) {
                viewModel.toggleCategoryProtection(
                    categoryId,
                    type,
                    pendingProtectionCurrentlyProtectedState.value
                )
            }
            showPinDialogState.value = false
            pinErrorState.value = null
            pinIsForProtectionToggleState.value = false
            pendingProtectionCategoryIdState.value = null
            pendingProtectionContentTypeState.value = null
        } else {
            val pendingChannel = pendingChannelState.value
            // Every non-null pending item has its category unlocked before any callback runs. If
            // more than one item were pending, all are unlocked and their callbacks fire in
            // channel, movie, series order.
            pendingChannel?.categoryId?.let(viewModel::unlockCategory)
            val pendingMovie = pendingMovieState.value
            pendingMovie?.categoryId?.let(viewModel::unlockCategory)
            val pendingSeries = pendingSeriesState.value
            pendingSeries?.categoryId?.let(viewModel::unlockCategory)
            showPinDialogState.value = false
            pinErrorState.value = null
            // These values are read again from state instead of from the locals above. The pending
            // fields are cleared only after the callbacks have run.
            pendingChannelState.value?.let(onChannelClick)
            pendingMovieState.value?.let(onMovieClick)
            pendingSeriesState.value?.let(onSeriesClick)
            pendingChannelState.value = null
            pendingMovieState.value = null
            pendingSeriesState.value = null
        }
    } else {
        // The dialog stays open and all pending values and the toggle flag are kept, so a retry
        // with the right PIN completes the same action.
        pinErrorState.value = incorrectPinMessage
    }
}
