package com.bririro.feature.live.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.bririro.core.ui.design.requestFocusSafely
import com.bririro.feature.live.presentation.home.HomeUiState
import com.bririro.feature.live.presentation.home.shouldCollapseLiveCategorySidebar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun readChannelId(state: MutableState<Long?>): Long? = state.value
private fun readChannelIdOrNull(state: MutableState<Long?>): Long? = state.value
private fun readFocusSource(state: MutableState<String>): String = state.value
private fun readRestoreTarget(state: MutableState<FocusRestoreTarget?>): FocusRestoreTarget? = state.value
private fun readFocusNonce(state: MutableState<Int>): Int = state.value
private fun writeFocusNonce(state: MutableState<Int>, value: Int) {
    state.value = value
}
private fun readRemoteShortcutTarget(state: MutableState<FocusedRemoteShortcutTarget?>): FocusedRemoteShortcutTarget? = state.value
/**
 * False when the id is null or has no registered requester.
 */
private fun requestChannelFocus(
    requesters: Map<Long, FocusRequester>,
    channelId: Long?
): Boolean = channelId?.let { id ->
    requesters[id]?.let { it.requestFocusSafely(logTag = "HomeScreen", targetLabel = "Channel $id") }
} ?: false

private fun requestCategoryFocus(
    requesters: Map<Long, FocusRequester>,
    categoryId: Long?
): Boolean = categoryId?.let { id ->
    requesters[id]?.let { it.requestFocusSafely(logTag = "HomeScreen", targetLabel = "Category $id") }
} ?: false

private fun requestChannelFocusFromCategory(
    scope: CoroutineScope,
    uiState: State<HomeUiState>,
    channelIdState: MutableState<Long?>,
    focusSourceState: MutableState<String>,
    restoreTargetState: MutableState<FocusRestoreTarget?>,
    restoreNonceState: MutableState<Int>,
    channelRequesters: Map<Long, FocusRequester>
): Boolean {
    // With no filtered channels nothing is written and focus stays where it is.
    if (uiState.value.filteredChannels.isEmpty()) {
        return false
    }
    // Keep the current channel if it is still in the filtered list, otherwise fall back to the first one.
    val transferredChannelId = readChannelIdOrNull(channelIdState)
        ?.takeIf { id -> uiState.value.filteredChannels.any { it.id == id } }
        ?: uiState.value.filteredChannels.first().id
    writeChannelId(channelIdState, transferredChannelId)
    writeFocusSource(focusSourceState, "CHANNEL")
    writeRestoreTarget(restoreTargetState, FocusRestoreTarget.CHANNEL)
    // Bumping the nonce yields a new state value even when the target is already CHANNEL, so
    // observers still see a change.
    writeFocusNonce(restoreNonceState, readFocusNonce(restoreNonceState) + 1)
    val transferred = requestChannelFocus(channelRequesters, transferredChannelId)
    // Retries once after 60 ms for when the first request fails. If the retry also fails, the
    // target is set again and the nonce bumped so the restore path runs again.
    scope.launch {
        delay(60)
        if (!requestChannelFocus(channelRequesters, transferredChannelId)) {
            writeRestoreTarget(restoreTargetState, FocusRestoreTarget.CHANNEL)
            writeFocusNonce(restoreNonceState, readFocusNonce(restoreNonceState) + 1)
        }
    }
    // Reports only the immediate attempt; the retry's outcome is never returned.
    return transferred
}

private fun collapseCategorySidebarForSelection(
    sidebarFocused: Boolean,
    uiState: State<HomeUiState>,
    categorySidebarCollapsed: MutableState<Boolean>,
    movingFocusAway: Boolean = false
): Boolean {
    val collapsed = shouldCollapseLiveCategorySidebar(
        autoHideCategories = uiState.value.liveTvAutoHideCategories,
        movingFocusAway = movingFocusAway,
        sidebarFocused = sidebarFocused
    )
    // Only ever sets collapsed to true; this never expands the sidebar.
    if (collapsed) {
        writeSidebarCollapsed(categorySidebarCollapsed, true)
    }
    return collapsed
}
