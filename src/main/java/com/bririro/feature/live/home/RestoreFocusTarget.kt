/*
 * Picks where home-screen focus should return and stores that as the pending target, bumping the
 * nonce only when a target is chosen. No choice is made while any dialog, category options, split
 * planner or reorder mode is active. Saved ids count only if they are still in the visible lists.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.feature.live.presentation.home.HomeUiState

internal fun restoreFocusTarget(
    isReorderMode: Boolean,
    visibleCategories: List<Category>,
    uiState: State<HomeUiState>,
    showPinDialogState: MutableState<Boolean>,
    showAddQuickFilterDialogState: MutableState<Boolean>,
    showSplitManagerDialogState: MutableState<Boolean>,
    pendingSplitPlannerChannelState: MutableState<Channel?>,
    lastFocusedChannelIdState: MutableState<Long?>,
    lastFocusedCategoryIdState: MutableState<Long?>,
    preferredRestoreTargetState: MutableState<String?>,
    isCategorySidebarHiddenState: MutableState<Boolean>,
    pendingRestoreTargetState: MutableState<FocusRestoreTarget?>,
    focusRestoreNonceState: MutableState<Int>
) {
    if (
        uiState.value.showDialog ||
        showPinDialogState.value ||
        showAddQuickFilterDialogState.value ||
        uiState.value.showDeleteGroupDialog ||
        uiState.value.showRenameGroupDialog ||
        showSplitManagerDialogState.value ||
        pendingSplitPlannerChannelState.value != null ||
        uiState.value.selectedCategoryForOptions != null ||
        isReorderMode
    ) {
        return
    }

    // This is false for a null saved id and for an id that is no longer in the filtered channels.
    val hasLastFocusedChannel = lastFocusedChannelIdState.value?.let { target ->
        uiState.value.filteredChannels.any { it.id == target }
    } == true
    val hasLastFocusedCategory = lastFocusedCategoryIdState.value?.let { target ->
        visibleCategories.any { it.id == target }
    } == true
    // A null or unrecognised saved name makes valueOf throw, and the catch falls back to CHANNEL.
    val preferredTarget = runCatching {
        FocusRestoreTarget.valueOf(preferredRestoreTargetState.value ?: "")
    }.getOrDefault(FocusRestoreTarget.CHANNEL)

    // Order matters: a hidden sidebar allows only a channel or nothing. For example, CATEGORY
    // preferred with its category gone and the channel present gives CHANNEL. The last two cases
    // choose only a kind, not a saved id.
    pendingRestoreTargetState.value = when {
        isCategorySidebarHiddenState.value && hasLastFocusedChannel -> FocusRestoreTarget.CHANNEL
        isCategorySidebarHiddenState.value -> null
        preferredTarget == FocusRestoreTarget.CATEGORY && hasLastFocusedCategory -> FocusRestoreTarget.CATEGORY
        hasLastFocusedChannel -> FocusRestoreTarget.CHANNEL
        hasLastFocusedCategory -> FocusRestoreTarget.CATEGORY
        uiState.value.filteredChannels.isNotEmpty() -> FocusRestoreTarget.CHANNEL
        visibleCategories.isNotEmpty() -> FocusRestoreTarget.CATEGORY
        else -> null
    }

    // A null result clears the pending target without bumping the nonce.
    pendingRestoreTargetState.value?.let {
        focusRestoreNonceState.value++
    }
}
