/*
 * Moves focus to the first filtered channel once on entry to the home screen by writing the
 * channel target into the restore states and bumping the nonce. It then tells the view model the
 * entry request is consumed. Nothing happens while an overlay or reorder mode is active.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bririro.feature.live.presentation.home.HomeUiState

internal fun focusFirstChannelOnEntry(
    hasOverlay: Boolean,
    isReorderMode: Boolean,
    viewModel: HomeViewModel,
    uiState: State<HomeUiState>,
    lastFocusedChannelIdState: MutableState<Long?>,
    preferredRestoreTargetState: MutableState<String?>,
    pendingRestoreTargetState: MutableState<FocusRestoreTarget?>,
    focusRestoreNonceState: MutableState<Int>
) {
    if (!uiState.value.shouldAutoFocusFirstChannelOnEntry || hasOverlay || isReorderMode) return
    // Returning before the consume call keeps the request alive, so a later call after loading can
    // still act on it.
    if (uiState.value.isLoading) return

    val firstChannelId = uiState.value.filteredChannels.firstOrNull()?.id
    if (firstChannelId != null) {
        lastFocusedChannelIdState.value = firstChannelId
        preferredRestoreTargetState.value = FocusRestoreTarget.CHANNEL.name
        pendingRestoreTargetState.value = FocusRestoreTarget.CHANNEL
        // The new nonce value lets readers react even when the target and channel id are
        // unchanged.
        focusRestoreNonceState.value++
    }
    // This is consumed even when there are no channels, so no later call retries the focus.
    viewModel.consumeInitialChannelFocusRequest()
}
