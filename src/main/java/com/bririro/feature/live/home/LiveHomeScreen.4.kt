package com.bririro.feature.live.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.bririro.domain.model.Category
import kotlinx.coroutines.CoroutineScope

// Draws a single category row in the sidebar, with its click, long-click, focus and selection callbacks.
@Composable
private fun ColumnScope.categoryItemContent(
    category: Category,
    categoryFocusRequester: FocusRequester,
    isCategoryLocked: (Category) -> Boolean,
    isReorderMode: Boolean,
    uiState: State<HomeUiState>,
    viewModel: HomeViewModel,
    showPinDialog: MutableState<Boolean>,
    pendingLockedCategory: MutableState<Category?>,
    isCategorySidebarExpanded: MutableState<Boolean>,
    pendingCategoryFocusId: MutableState<Long?>,
    lastFocusedArea: MutableState<String>,
    lastFocusedCategoryId: MutableState<Long?>,
    focusedShortcutTarget: MutableState<FocusedRemoteShortcutTarget?>,
    contentFocusRequester: FocusRequester,
    scope: CoroutineScope,
    channelFocusPending: MutableState<Boolean>,
    channelFocusRestored: MutableState<Boolean>,
    skipChannelAutoScroll: MutableState<Boolean>,
    channelFocusRequesters: Map<Long, FocusRequester>,
) {
    val isLocked = isCategoryLocked(category)
    val selectedCategory = uiState.value.selectedCategory
    // With no selected category, no row is shown as current.
    val isCurrentCategory = selectedCategory != null && category.id == selectedCategory.id
    val isPinned = uiState.value.pinnedCategoryIds.contains(category.id)

    val onClick: () -> Unit = remember(
        isReorderMode, isLocked, category, showPinDialog, uiState,
        isCategorySidebarExpanded, viewModel, pendingCategoryFocusId
    ) {
        {
            if (!isReorderMode) {
                if (isLocked) {
                    // A locked category has to be unlocked with the PIN before it opens.
                    pendingLockedCategory.value = category
                    showPinDialog.value = true
                } else {
                    val collapsed = collapseCategorySidebarForSelection(
                        isReorderMode,
                        uiState,
                        isCategorySidebarExpanded
                    )
                    viewModel.selectCategory(category)
                    // Focus is parked on this row only when the sidebar actually collapsed;
                    // otherwise null clears any earlier pending id.
                    pendingCategoryFocusId.value = category.id.takeIf { collapsed }
                }
            }
        }
    }

    val onLongClick: () -> Unit = remember(isReorderMode, isLocked, lastFocusedArea, viewModel, category) {
        {
            // Category options are not offered in reorder mode or for locked categories.
            if (!isReorderMode && !isLocked) {
                lastFocusedArea.value = "CATEGORY"
                viewModel.showCategoryOptions(category)
            }
        }
    }

    // Moves focus out of the sidebar and reports whether the request went through.
    val onRequestFocus: () -> Boolean = remember(this@categoryItemContent) {
        {
            // requestFocus can throw when the requester is not attached; a throw is reported as
            // false rather than crashing.
            runCatching { contentFocusRequester.requestFocus() }.isSuccess
        }
    }

    val onRequestSelection: () -> Boolean = remember(
        isLocked, pendingCategoryFocusId, uiState, category, isReorderMode, isCategorySidebarExpanded,
        viewModel, channelFocusPending, lastFocusedArea, skipChannelAutoScroll, channelFocusRequesters, scope
    ) {
        {
            val currentCategory = uiState.value.selectedCategory
            when {
                // A locked category is never selected from focus navigation; it drops any pending
                // focus and reports failure.
                isLocked -> {
                    pendingCategoryFocusId.value = null
                    false
                }

                // Selecting the category that is already current moves focus into its channels
                // instead of selecting it again.
                currentCategory != null && currentCategory.id == category.id -> {
                    when {
                        // While loading there is no channel to focus yet, so the row id is kept
                        // pending (only if the sidebar collapsed) and the move counts as handled.
                        uiState.value.isLoading -> {
                            val collapsed = collapseCategorySidebarForSelection(
                                isReorderMode,
                                uiState,
                                isCategorySidebarExpanded
                            )
                            pendingCategoryFocusId.value = category.id.takeIf { collapsed }
                            true
                        }

                        uiState.value.filteredChannels.isNotEmpty() -> {
                            pendingCategoryFocusId.value = null
                            collapseCategorySidebarForSelection(
                                isReorderMode,
                                uiState,
                                isCategorySidebarExpanded
                            )
                            requestChannelFocusFromCategory(
                                scope,
                                uiState,
                                channelFocusPending,
                                lastFocusedArea,
                                channelFocusRestored,
                                skipChannelAutoScroll,
                                channelFocusRequesters
                            )
                        }

                        else -> {
                            // A current category with no channels has nowhere to send focus, so
                            // false is returned and focus stays in the sidebar.
                            pendingCategoryFocusId.value = null
                            false
                        }
                    }
                }

                else -> {
                    val collapsed = collapseCategorySidebarForSelection(
                        isReorderMode,
                        uiState,
                        isCategorySidebarExpanded
                    )
                    // The pending focus id is set before selectCategory so it is in place when the
                    // new selection is applied.
                    pendingCategoryFocusId.value = category.id.takeIf { collapsed }
                    viewModel.selectCategory(category)
                    true
                }
            }
        }
    }

    val onFocused: () -> Unit = remember(lastFocusedCategoryId, category) {
        {
            lastFocusedCategoryId.value = category.id
        }
    }

    val onFocusChanged: (Boolean) -> Unit = remember(category) {
        { isFocused ->
            focusedShortcutTarget.value = when {
                isFocused -> FocusedRemoteShortcutTarget.CategoryTarget(category)
                // On focus loss, the shortcut target is cleared only if it still points at this
                // category, so a target that another item has already claimed stays in place.
                focusedShortcutTarget.value is FocusedRemoteShortcutTarget.CategoryTarget &&
                    (focusedShortcutTarget.value as FocusedRemoteShortcutTarget.CategoryTarget).category.id == category.id -> null
                else -> focusedShortcutTarget.value
            }
        }
    }

    CategoryItem(
        category,
        isCurrentCategory,
        isLocked,
        isPinned,
        categoryFocusRequester,
        onClick,
        onLongClick,
        onRequestFocus,
        onRequestSelection,
        onFocused,
        onFocusChanged
    )
}
