/*
 * Finishes a pending category jump by moving focus into the channel list once that category is
 * selected and loaded. The effect is keyed on the pending id, the loading flag, the selected
 * category id and the channel count, so it re-runs as loading progresses. Every path that gets
 * past the null check either returns early or clears the pending id.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.bririro.feature.live.presentation.home.HomeUiState
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun HandlePendingCategoryJump(
    pendingCategoryJumpId: MutableState<Long?>,
    uiState: State<HomeUiState>,
    scope: CoroutineScope,
    lastFocusedChannelId: MutableState<Long?>,
    preferredRestoreTarget: MutableState<String?>,
    pendingRestoreTarget: MutableState<FocusRestoreTarget?>,
    focusRestoreNonce: MutableState<Int>,
    channelFocusRequesters: Map<Long, FocusRequester>
) {
    LaunchedEffect(
        pendingCategoryJumpId.value,
        uiState.value.isLoading,
        uiState.value.selectedCategory?.id,
        uiState.value.filteredChannels.size
    ) {
        // With nothing pending the effect does nothing.
        val targetCategoryId = pendingCategoryJumpId.value ?: return@LaunchedEffect
        val selectedCategory = uiState.value.selectedCategory
        // Drop the pending jump when the selection no longer matches it.
        if (selectedCategory == null || selectedCategory.id != targetCategoryId) {
            pendingCategoryJumpId.value = null
            return@LaunchedEffect
        }
        // While loading, the pending id is kept; because `isLoading` is an effect key, the effect
        // runs again when loading finishes.
        if (uiState.value.isLoading) {
            return@LaunchedEffect
        }
        // An empty channel list skips the focus request, but the jump is still cleared below.
        if (uiState.value.filteredChannels.isNotEmpty()) {
            requestChannelFocusFromCategory(
                scope = scope,
                uiState = uiState,
                lastFocusedChannelId = lastFocusedChannelId,
                preferredRestoreTarget = preferredRestoreTarget,
                pendingRestoreTarget = pendingRestoreTarget,
                focusRestoreNonce = focusRestoreNonce,
                channelFocusRequesters = channelFocusRequesters,
            )
        }
        // Clearing after the attempt stops later channel-count changes from repeating the jump.
        pendingCategoryJumpId.value = null
    }
}
