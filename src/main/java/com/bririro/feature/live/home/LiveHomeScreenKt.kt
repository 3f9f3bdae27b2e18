package com.bririro.feature.live.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel

internal fun isSearchVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSearchVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun selectedChannel(state: MutableState<Channel?>): Channel? {
    return state.value
}

internal fun isChannelMenuOpen(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setChannelMenuOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isGroupMenuOpen(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setGroupMenuOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSortMenuOpen(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSortMenuOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun isOverlayVisible(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setOverlayVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun revealCounter(state: MutableState<Int>): Int {
    return state.value
}

private fun setRevealCounter(state: MutableState<Int>, value: Int) {
    state.value = value
}

internal fun pendingCategoryId(state: MutableState<Long?>): Long? {
    return state.value
}

internal fun isSelectionMode(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun setSelectionMode(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun searchQuery(state: MutableState<String?>): String? {
    return state.value
}

private fun pendingCategory(state: MutableState<Category?>): Category? {
    return state.value
}

private fun pendingChannel(state: MutableState<Channel?>): Channel? {
    return state.value
}

private fun selectedCategory(state: MutableState<Category?>): Category? {
    return state.value
}

internal fun revealCategorySidebar(
    overlayVisibleState: MutableState<Boolean>,
    pendingCategoryIdState: MutableState<Long?>,
    revealCounterState: MutableState<Int>
) {
    // Revealing the sidebar hides the overlay and drops any pending category id first.
    setOverlayVisible(overlayVisibleState, false)
    setPendingCategoryId(pendingCategoryIdState, null)
    // The counter rises on every call, even when the sidebar is already shown, so anything keyed
    // on it sees a new value each time.
    setRevealCounter(revealCounterState, revealCounter(revealCounterState) + 1)
}

// Back press closes the topmost open layer, in priority order.
private fun handleBack(
    model: HomeViewModel,
    isChannelReorderMode: Boolean,
    channelMenuOpenState: MutableState<Boolean>,
    groupMenuOpenState: MutableState<Boolean>,
    sortMenuOpenState: MutableState<Boolean>,
    selectionModeState: MutableState<Boolean>,
    searchQueryState: MutableState<String?>,
    pendingCategoryState: MutableState<Category?>,
    pendingChannelState: MutableState<Channel?>,
    selectedChannelState: MutableState<Channel?>,
    uiState: State<HomeUiState>,
    searchVisibleState: MutableState<Boolean>
): Unit {
    // Each press closes exactly one layer. The branch order sets the priority: open menus, then
    // selection mode, the selected channel, the dialogs, search, and reorder mode last. If none
    // applies, the press changes nothing here.
    if (isChannelMenuOpen(channelMenuOpenState)) {
        setChannelMenuOpen(channelMenuOpenState, false)
    } else if (isGroupMenuOpen(groupMenuOpenState)) {
        setGroupMenuOpen(groupMenuOpenState, false)
    } else if (isSortMenuOpen(sortMenuOpenState)) {
        setSortMenuOpen(sortMenuOpenState, false)
    } else if (isSelectionMode(selectionModeState)) {
        // Leaving selection mode also clears the search query and the pending category and
        // channel, so the next selection starts empty.
        setSelectionMode(selectionModeState, false)
        setSearchQuery(searchQueryState, null)
        setPendingCategory(pendingCategoryState, null)
        setPendingChannel(pendingChannelState, null)
    } else if (selectedChannel(selectedChannelState) != null) {
        setSelectedChannel(selectedChannelState, null)
    } else if (homeUiState(uiState).showDeleteGroupDialog) {
        model.cancelDeleteGroup()
    } else if (homeUiState(uiState).showRenameGroupDialog) {
        model.cancelRenameGroup()
    } else if (homeUiState(uiState).selectedCategoryForOptions != null) {
        model.dismissCategoryOptions()
    } else if (homeUiState(uiState).showDialog) {
        model.onDismissDialog()
    } else if (isSearchVisible(searchVisibleState)) {
        setSearchVisible(searchVisibleState, false)
    } else if (isChannelReorderMode) {
        model.exitChannelReorderMode()
    }
    return Unit
}
