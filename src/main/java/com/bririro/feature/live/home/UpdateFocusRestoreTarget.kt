/*
 * Chooses which pane should regain focus, channel or category, or none. It writes that choice as
 * the pending restore target and bumps a counter whenever a target is set.
 */
package com.bririro.feature.live.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.bririro.domain.model.Category
import com.bririro.feature.live.presentation.home.HomeUiState

private fun ColumnScope.updateFocusRestoreTarget(
    visibleCategories: List<Category>,
    preferredRestoreTarget: MutableState<String?>,
    lastFocusedChannelId: MutableState<Long?>,
    uiState: State<HomeUiState>,
    lastFocusedCategoryId: MutableState<Long?>,
    isCategorySidebarHidden: MutableState<Boolean>,
    pendingRestoreTarget: MutableState<FocusRestoreTarget?>,
    focusRestoreNonce: MutableState<Int>
) {
    // valueOf throws on an unknown name, and runCatching turns that into CHANNEL. A null
    // preference also becomes CHANNEL.
    val preferredTarget = runCatching {
        FocusRestoreTarget.valueOf(preferredRestoreTarget.value ?: FocusRestoreTarget.CHANNEL.name)
    }.getOrDefault(FocusRestoreTarget.CHANNEL)
    // An item counts as available only if its remembered id is still present in the current
    // filtered channels or visible categories.
    val channelAvailable = lastFocusedChannelId.value != null &&
        uiState.value.filteredChannels.any { it.id == lastFocusedChannelId.value }
    val categoryAvailable = lastFocusedCategoryId.value != null &&
        visibleCategories.any { it.id == lastFocusedCategoryId.value }
    // A hidden sidebar allows only a channel target. Otherwise the order is a preferred available
    // category, the remembered channel, the remembered category, any channel, then any category.
    // For example, with the sidebar shown and CATEGORY preferred but the remembered category
    // filtered out, a still-listed remembered channel gives CHANNEL.
    pendingRestoreTarget.value = when {
        isCategorySidebarHidden.value && channelAvailable -> FocusRestoreTarget.CHANNEL
        isCategorySidebarHidden.value -> null
        preferredTarget == FocusRestoreTarget.CATEGORY && categoryAvailable -> FocusRestoreTarget.CATEGORY
        channelAvailable -> FocusRestoreTarget.CHANNEL
        categoryAvailable -> FocusRestoreTarget.CATEGORY
        uiState.value.filteredChannels.isNotEmpty() -> FocusRestoreTarget.CHANNEL
        visibleCategories.isNotEmpty() -> FocusRestoreTarget.CATEGORY
        else -> null
    }
    // The nonce only moves when a target is set, for example from 3 to 4, so even a repeat of the
    // same target produces a fresh counter value.
    if (pendingRestoreTarget.value != null) {
        focusRestoreNonce.value = focusRestoreNonce.value + 1
    }
}
