/*
 * Renders the live home screen's scaffold body, drawing a reorder header in reorder mode and then
 * one of three panes: an add-provider prompt, a two-pane loading skeleton, or the full category
 * and channel body. The full body builds focus requesters keyed by category and channel id, a
 * search-filtered category list and a lock-filtered one, and focus state that survives recreation.
 * A chain of LaunchedEffects increments focusRestoreRequest after loads, screen entry and dialog
 * closes. The effect keyed on that counter resolves a channel or category requester into
 * pendingFocusRequest, and all of this state is passed to LiveHomeBody.
 */
package com.bririro.feature.live.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bririro.core.ui.components.TvEmptyState
import com.bririro.core.ui.design.FocusRestoreHost
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.feature.live.R
import com.bririro.feature.live.presentation.components.LiveReorderTopBar
import com.bririro.feature.live.presentation.home.isLiveHomeCategoryLocked
import com.bririro.feature.live.presentation.home.isLiveHomeChannelLocked
import kotlinx.coroutines.CoroutineScope

/**
 * Scaffold content of the live home screen: the reorder top bar, the empty and loading panes,
 * and the main body together with the effects that keep its focus state in step.
 */
@Composable
private fun LiveHomeScaffoldContent(
    reorderMode: Boolean, model: HomeViewModel, uiState: State<HomeUiState>, selectedCategoryIdState: MutableState<Long?>, scope: CoroutineScope, channelScrollRequest: MutableState<Int?>, focusOnEntry: Boolean, showOptionsDialog: MutableState<Boolean>, showDeleteGroupDialog: MutableState<Boolean>, showRenameGroupDialog: MutableState<Boolean>, sidebarWidth: Dp, channelIndex: MutableState<Int>, pendingChannel: MutableState<Channel?>, focusTarget: State<Any?>, bodyContent: @Composable (Channel, Boolean, Modifier) -> Unit, onPinnedChange: (Channel) -> Unit, onSearchChange: (String) -> Unit, focusRequestState: MutableState<Any?>, canSave: Boolean, isSearchActive: Boolean, scrollOffsetState: MutableState<Float>, dialogTargetState: MutableState<Any?>, selectionState: State<Any?>, pendingEdit: MutableState<Any?>, showEmptyHint: Boolean, showBanner: Boolean, bannerHeight: Float, footerHeight: Float, spacing: Float, overlayState: State<Any?>, labelMap: Map<String, String>, menuState: MutableState<Any?>, scaffold: ColumnScope
) {
    // The bar is drawn before the when block, not instead of it, so in reorder mode it sits above
    // whichever pane follows. Its title falls back from reorderCategory to selectedCategory to the
    // literal "Channels".
    if (reorderMode) {
        LiveReorderTopBar(
            categoryName = uiState.value.reorderCategory?.name
                ?: uiState.value.selectedCategory?.name
                ?: "Channels",
            onSave = model::saveChannelReorder,
            onCancel = model::exitChannelReorderMode,
            title = stringResource(R.string.live_reorder_subtitle),
            statusLabel = { categoryName -> stringResource(R.string.label_reordering, categoryName) },
            cancelLabel = stringResource(R.string.action_cancel),
            saveLabel = stringResource(R.string.action_save_order)
        )
    }
    when {
        // Branch order decides the pane. With no providers and no category load running, the
        // prompt wins even if stale categories remain. With no providers but a category load
        // running and no categories yet, the skeleton below is shown.
        uiState.value.allProviders.isEmpty() && !uiState.value.isCategoriesLoading -> {
            Box(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                TvEmptyState(
                    title = stringResource(R.string.home_add_first_provider),
                    subtitle = stringResource(R.string.home_add_first_provider_subtitle)
                )
            }
        }
        // The skeleton appears only while the first category load has nothing to show. A reload
        // with categories already present falls through to the full body, so the list stays on
        // screen.
        uiState.value.isCategoriesLoading && uiState.value.categories.isEmpty() -> {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Uses the same sidebarWidth that is passed to LiveHomeBody, so the placeholder
                // occupies the sidebar's column.
                Box(
                    modifier = Modifier
                        .width(sidebarWidth)
                        .fillMaxHeight()
                        .background(surfaceElevated)
                        .padding(horizontal = 16.dp, vertical = 24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    HomeLoadingPane(label = stringResource(R.string.home_loading_categories))
                }
                // weight(1f) is available because this Box is inside the Row, and it takes all
                // width left after the sidebar column.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    HomeLoadingPane(label = stringResource(R.string.home_loading_channels))
                }
            }
        }
        else -> {
            // Remembered so the same requester objects survive recomposition. The two maps below
            // are plain maps, not snapshot state, so changing them never triggers recomposition.
            val containerFocusRequester = remember { FocusRequester() }
            val categoryFocusRequesters = remember { mutableMapOf<Long, FocusRequester>() }
            val channelFocusRequesters = remember { mutableMapOf<Long, FocusRequester>() }
            val listState = rememberLazyListState()
            // Recomputed only when the category list or the query changes. An empty query keeps
            // every category; otherwise the match is a case-insensitive substring, so "new"
            // matches both "News" and "Renewed".
            val displayCategories = remember(uiState.value.categories, uiState.value.categorySearchQuery) {
                uiState.value.categories.asSequence().filter { cat ->
                    uiState.value.categorySearchQuery.isEmpty() || cat.name.contains(uiState.value.categorySearchQuery, ignoreCase = true)
                }.toList()
            }
            // The lambda reads uiState.value each time it is called, so the remember keys only
            // decide when a new lambda instance is created. That new instance is what re-keys
            // visibleDisplayCategories and the effects that capture it.
            val isCategoryLocked = remember(uiState.value.parentalControlLevel, uiState.value.unlockedCategoryIds) {
                { category: Category ->
                    isLiveHomeCategoryLocked(
                        category = category,
                        parentalControlLevel = uiState.value.parentalControlLevel,
                        unlockedCategoryIds = uiState.value.unlockedCategoryIds
                    )
                }
            }
            // Keyed on more inputs than the category check, because a channel's lock depends on
            // the category list and on the selected category's id, adult flag and protection flag.
            val isChannelLocked = remember(
                uiState.value.parentalControlLevel,
                uiState.value.unlockedCategoryIds,
                uiState.value.categories,
                uiState.value.selectedCategory?.id,
                uiState.value.selectedCategory?.isAdult,
                uiState.value.selectedCategory?.isUserProtected
            ) {
                { channel: Channel ->
                    isLiveHomeChannelLocked(
                        channel = channel,
                        categories = uiState.value.categories,
                        selectedCategory = uiState.value.selectedCategory,
                        parentalControlLevel = uiState.value.parentalControlLevel,
                        unlockedCategoryIds = uiState.value.unlockedCategoryIds
                    )
                }
            }
            // This is displayCategories with locked entries removed. Scrolling and category focus
            // resolution use it, so a locked category can never be scrolled to or focused.
            val visibleDisplayCategories = remember(uiState.value.parentalControlLevel, displayCategories, uiState.value.unlockedCategoryIds) {
                displayCategories.filterNot(isCategoryLocked)
            }
            // Saveable, so the focused ids and zone survive configuration changes and the restore
            // effects can return focus to the same item.
            val focusedCategoryId = rememberSaveable { mutableStateOf<Long?>(null) }
            val focusedChannelId = rememberSaveable { mutableStateOf<Long?>(null) }
            val focusZone = rememberSaveable { mutableStateOf("CHANNEL") }
            // Plain remember, because a FocusRequester cannot be saved. After recreation this
            // stays null until the effect keyed on focusRestoreRequest resolves it again.
            val pendingFocusRequest = remember { mutableStateOf<FocusRequester?>(null) }
            // Used only as a signal: its value means nothing, but each increment re-runs the
            // effect keyed on it.
            val focusRestoreRequest = rememberSaveable { mutableStateOf(0) }
            val optionsChannel = remember { mutableStateOf<Channel?>(null) }
            // The selected category, or null while it is locked.
            val visibleSelectedCategory = uiState.value.selectedCategory?.takeUnless(isCategoryLocked)
            // A search matched categories, but every match is locked.
            val allSearchResultsLocked = uiState.value.categorySearchQuery.isNotBlank() &&
                displayCategories.isNotEmpty() &&
                visibleDisplayCategories.isEmpty()

            // retainAll on the keys view removes the matching map entries, so a requester for a
            // deleted id cannot be picked for a restore.
            LaunchedEffect(uiState.value.categories) {
                // Drop requesters of categories that are gone.
                categoryFocusRequesters.keys.retainAll(uiState.value.categories.mapTo(HashSet()) { it.id })
            }
            LaunchedEffect(uiState.value.filteredChannels) {
                // Drop requesters of channels that are gone.
                channelFocusRequesters.keys.retainAll(uiState.value.filteredChannels.mapTo(HashSet()) { it.id })
            }
            // A mismatch means the channel list still belongs to the previous category. For
            // example, after choosing category 7, selectedCategoryIdState is 7 while uiState still
            // shows 3, so the effect waits until uiState reaches 7 and loading ends.
            LaunchedEffect(
                uiState.value.isLoading,
                uiState.value.filteredChannels,
                uiState.value.selectedCategory?.id,
                selectedCategoryIdState.value
            ) {
                // Once the requested category has loaded, point focus back at the remembered channel.
                if (uiState.value.isLoading || selectedCategoryIdState.value != uiState.value.selectedCategory?.id) return@LaunchedEffect
                // Nothing is restored if no channel was focused or if that channel has no
                // registered requester, such as a channel missing from the new list.
                val channelId = focusedChannelId.value ?: return@LaunchedEffect
                val requester = channelFocusRequesters[channelId] ?: return@LaunchedEffect
                focusZone.value = "CHANNEL"
                pendingFocusRequest.value = requester
                // The increment also re-runs the resolving effect below. That effect derives the
                // same channel requester from focusedChannelId, so it confirms the value set here.
                focusRestoreRequest.value += 1
            }
            // The effect is keyed on channelIndex and displayCategories but searches
            // visibleDisplayCategories. If the focused category is hidden by search or by a lock,
            // the index is -1 and no scroll happens.
            LaunchedEffect(channelIndex.value, displayCategories) {
                // Keep the focused category in view of the category list.
                val categoryId = focusedCategoryId.value ?: return@LaunchedEffect
                val index = visibleDisplayCategories.indexOfFirst { it.id == categoryId }
                if (index >= 0) {
                    listState.scrollToItem(index)
                }
            }
            // Skipped in reorder mode, so a lock change does not switch categories mid-reorder.
            LaunchedEffect(
                uiState.value.categories,
                uiState.value.selectedCategory?.id,
                uiState.value.parentalControlLevel,
                reorderMode
            ) {
                // Move away from a selected category that has become locked.
                if (reorderMode) return@LaunchedEffect
                // The replacement is the first unlocked entry of the full, unsearched category
                // list. If every category is locked, nothing is selected.
                val selected = uiState.value.selectedCategory ?: return@LaunchedEffect
                if (isCategoryLocked(selected)) {
                    uiState.value.categories.firstOrNull { !isCategoryLocked(it) }?.let { model.selectCategory(it.id) }
                }
            }
            LaunchedEffect(
                uiState.value.shouldAutoFocusFirstChannelOnEntry,
                uiState.value.selectedCategory?.id,
                uiState.value.isLoading,
                uiState.value.filteredChannels,
                focusOnEntry,
                reorderMode
            ) {
                // Focus the first channel when the screen is entered with that request pending.
                val current = uiState.value
                // All four conditions must hold. While loading, the effect returns early and runs
                // again when isLoading changes, because isLoading is one of its keys.
                if (!focusOnEntry || reorderMode || current.isLoading || !current.shouldAutoFocusFirstChannelOnEntry) return@LaunchedEffect
                val firstChannel = current.filteredChannels.firstOrNull() ?: return@LaunchedEffect
                focusedChannelId.value = firstChannel.id
                focusZone.value = "CHANNEL"
                // Cleared so that no stale requester is used before the increment below lets the
                // resolving effect look up the first channel's requester.
                pendingFocusRequest.value = null
                focusRestoreRequest.value += 1
                // Called last, after the focus state is set, so the request is reported as handled
                // only once it has been acted on.
                model.consumeInitialChannelListFocusRequest()
            }
            LaunchedEffect(
                uiState.value.showDialog,
                showOptionsDialog.value,
                showDeleteGroupDialog.value,
                uiState.value.showDeleteGroupDialog,
                uiState.value.selectedCategoryForOptions,
                uiState.value.showRenameGroupDialog,
                showRenameGroupDialog.value,
                pendingChannel.value,
                reorderMode
            ) {
                // Restore focus once every dialog on the screen has closed.
                val current = uiState.value
                // An open dialog can be tracked either in the local MutableState flags or in
                // uiState, so both sets are checked. A pending channel also counts as an open
                // dialog.
                val dialogOpen = current.showDialog || showOptionsDialog.value || showDeleteGroupDialog.value ||
                    current.showDeleteGroupDialog || current.showRenameGroupDialog || showRenameGroupDialog.value ||
                    pendingChannel.value != null
                // The effect re-runs whenever any flag changes, so the increment happens on the
                // change that closes the last dialog. It also happens on first composition when no
                // dialog is open.
                if (dialogOpen || reorderMode) return@LaunchedEffect
                focusRestoreRequest.value += 1
            }
            // A channel requester is preferred over a category requester. If neither resolves,
            // pendingFocusRequest becomes null.
            LaunchedEffect(focusRestoreRequest.value, uiState.value.categories, uiState.value.filteredChannels) {
                // Resolve the requester that the next focus restore should target.
                val channelRequester = focusedChannelId.value?.let { channelFocusRequesters[it] }
                // The category requester is used only while that category is in
                // visibleDisplayCategories, so a category hidden by a search or a lock is never
                // targeted.
                val categoryRequester = focusedCategoryId.value
                    ?.takeIf { categoryId -> visibleDisplayCategories.any { it.id == categoryId } }
                    ?.let { categoryFocusRequesters[it] }
                pendingFocusRequest.value = channelRequester ?: categoryRequester
            }
            // Disabled during entry focus, while loading and while there are no categories, so
            // restores cannot compete with the first-channel focus set on entry.
            FocusRestoreHost(
                enabled = !focusOnEntry &&
                    !uiState.value.isLoading &&
                    uiState.value.categories.isNotEmpty(),
                restore = {
                    if (focusedChannelId.value == null && focusedCategoryId.value == null) {
                        // Seeds a target when nothing was focused yet. The resolving effect still
                        // drops it if the selected category is hidden or locked.
                        focusedCategoryId.value = uiState.value.selectedCategory?.id
                    }
                    focusRestoreRequest.value += 1
                }
            ) {
                // Arguments are positional and several share a type, such as MutableState<Any?>.
                // Any reordering must follow LiveHomeBody's parameter list exactly, because a swap
                // of two same-typed arguments still compiles.
                LiveHomeBody(
                    focusOnEntry, reorderMode, focusTarget, model, bodyContent, uiState, onPinnedChange, onSearchChange,
                    isCategoryLocked, showOptionsDialog, optionsChannel, pendingChannel, focusRequestState, canSave,
                    channelScrollRequest, sidebarWidth, isSearchActive, scrollOffsetState, dialogTargetState,
                    showDeleteGroupDialog, displayCategories, categoryFocusRequesters, listState, selectionState,
                    selectedCategoryIdState, focusZone, focusedChannelId, focusRestoreRequest, channelFocusRequesters,
                    scope, focusedCategoryId, pendingEdit, pendingFocusRequest, visibleSelectedCategory,
                    allSearchResultsLocked, showEmptyHint, showBanner, showRenameGroupDialog, containerFocusRequester,
                    bannerHeight, channelIndex, footerHeight, isChannelLocked, spacing, overlayState, labelMap, menuState
                )
            }
        }
    }
}
