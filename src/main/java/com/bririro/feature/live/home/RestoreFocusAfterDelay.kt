/*
 * Returns focus to the channel list or the category sidebar once a restore target is pending. With
 * no pending target it returns at once and leaves state untouched. Otherwise it tries the last
 * focused item of that kind through its FocusRequester map. If that fails, it falls back to the
 * first available item, then clears the request.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import com.bririro.domain.model.Category
import com.bririro.feature.live.presentation.home.HomeUiState

import kotlinx.coroutines.delay

private suspend fun restoreFocusAfterDelay(
    unlockedVisibleCategories: List<Category>,
    visibleCategories: List<Category>,
    pendingRestoreTarget: MutableState<FocusRestoreTarget?>,
    lastFocusedChannelId: MutableState<Long?>,
    channelFocusRequesters: MutableMap<Long, FocusRequester>,
    lastFocusedCategoryId: MutableState<Long?>,
    categoryFocusRequesters: MutableMap<Long, FocusRequester>,
    uiState: State<HomeUiState>
) {
    val restoreTarget = pendingRestoreTarget.value ?: return
    // Wait briefly before requesting focus.
    delay(80)
    val restored = when (restoreTarget) {
        FocusRestoreTarget.CHANNEL -> requestChannelFocus(channelFocusRequesters, lastFocusedChannelId.value)
        FocusRestoreTarget.CATEGORY -> requestCategoryFocus(categoryFocusRequesters, lastFocusedCategoryId.value)
    }
    if (!restored) {
        when (restoreTarget) {
            FocusRestoreTarget.CHANNEL -> {
                // The first filtered channel is tried first. The category fallback, which prefers
                // unlocked categories, runs only when there are no channels at all, because the
                // let result is a non-null Boolean even when the request fails.
                uiState.value.filteredChannels.firstOrNull()?.id?.let { channelId ->
                    requestChannelFocus(channelFocusRequesters, channelId)
                } ?: run {
                    val categoryId = unlockedVisibleCategories.firstOrNull()?.id ?: visibleCategories.firstOrNull()?.id
                    requestCategoryFocus(categoryFocusRequesters, categoryId)
                }
            }
            FocusRestoreTarget.CATEGORY -> {
                val categoryId = unlockedVisibleCategories.firstOrNull()?.id ?: visibleCategories.firstOrNull()?.id
                requestCategoryFocus(categoryFocusRequesters, categoryId)
            }
        }
    }
    // The request is cleared whether or not focus landed, so a failed restore is not retried until
    // a new target is set.
    pendingRestoreTarget.value = null
}
