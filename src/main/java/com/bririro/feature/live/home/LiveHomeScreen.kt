/*
 * Renders the live TV home screen. It collects HomeViewModel's UI state, the remote shortcut
 * preferences and a shared clock, and works out layout sizes and mode flags from them. The
 * screen-level dialog and sidebar flags live here, and they go with a setter lambda for each one
 * into the dialogs host and into the content builder, which runs inside the caller's scaffold.
 * Back presses are split between two mutually exclusive handlers. The helper functions below read
 * and write MutableState holders for the sidebar, category rows and channel rows, and they share
 * focus bookkeeping and the remote shortcut target.
 */
package com.bririro.feature.live.home

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.ui.design.requestFocusSafely
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.LiveTvChannelMode
import com.bririro.feature.live.R
import com.bririro.feature.live.api.LiveAddToGroupDialogRequest
import com.bririro.feature.live.presentation.components.LiveChannelProgressTicker
import com.bririro.feature.live.presentation.home.HomeUiState
import com.bririro.feature.live.presentation.home.liveHomeLayoutMetrics
import com.bririro.feature.live.presentation.home.shouldCollapseLiveCategorySidebar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.material3.OutlinedTextField
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.ActiveLiveSourceOption
import com.bririro.domain.model.LiveTvQuickFilterVisibilityMode
import com.bririro.feature.live.presentation.components.LiveQuickFiltersPanel
import com.bririro.feature.live.presentation.components.LiveSourceSwitcher
import com.bririro.feature.live.presentation.home.isLiveHomeCategoryLocked
import com.bririro.domain.model.Program
import com.bririro.domain.model.RemoteShortcutPreferences
import com.bririro.domain.playback.archivePlaybackCapability
import com.bririro.feature.live.presentation.components.LiveChannelRowSurface

/**
 * Entry point of the screen. onChannelClick, onNavigate, onOpenMultiView, the scaffold, the
 * multi-view planner, the add-to-group content and the queued check are only passed on to the
 * dialogs host and the content builder. initialCategoryId goes to the view model once per distinct
 * value, as the saved guard below enforces. The view model defaults to the Hilt-scoped instance.
 */
@Composable
fun LiveHomeScreen(
    onChannelClick: (Channel, Category?, LegacyProvider?, Long?, Long?) -> Unit,
    onNavigate: (String) -> Unit,
    onOpenMultiView: () -> Unit,
    scaffold: @Composable (
        currentRoute: String,
        title: String,
        subtitle: String?,
        content: @Composable ColumnScope.() -> Unit
    ) -> Unit,
    multiViewPlanner: @Composable (
        channel: Channel?,
        onAddToMultiView: () -> Unit,
        onPickOnOtherScreen: () -> Unit
    ) -> Unit,
    addToGroupContent: @Composable (LiveAddToGroupDialogRequest) -> Unit,
    isChannelQueuedForMultiView: (Long) -> Boolean,
    currentRoute: String,
    initialCategoryId: Long? = null,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // Collection with lifecycle stops below the STARTED state, so renderUiState keeps its last
    // value while the screen is stopped.
    val renderUiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Read by the content builder, which passes it on for the remote colour-key handling.
    val renderShortcutPreferences by viewModel.remoteShortcutPreferences.collectAsStateWithLifecycle()
    // Shared ticker with the current time for the channel progress display.
    val renderCurrentTimeMs by
        LiveChannelProgressTicker.nowMs.collectAsStateWithLifecycle()
    // Rebuilt only when the provider list changes; if two providers share an id, associate keeps
    // the later name.
    val providerNamesById = remember(renderUiState.allProviders) {
        renderUiState.allProviders.associate { it.id to it.name }
    }
    // The lambda is remembered against both inputs, so it holds the current list and fallback. A
    // channel whose providerId matches no known provider gets the active provider, which may
    // itself be null.
    val providerForChannel: (Channel) -> LegacyProvider? = remember(renderUiState.allProviders, renderUiState.provider) {
        { channel ->
            renderUiState.allProviders.firstOrNull { provider -> provider.id == channel.providerId }
                ?: renderUiState.provider
        }
    }
    // Both conditions must hold; an enabled switcher with no options stays hidden.
    val showLiveSourceSwitcher = renderUiState.showLiveSourceSwitcher && renderUiState.liveSourceOptions.isNotEmpty()
    val isChannelReorderMode = renderUiState.isChannelReorderMode
    val isProMode = renderUiState.liveTvChannelMode == LiveTvChannelMode.PRO
    // True for every mode except COMFORTABLE, so PRO also counts as standard here.
    val isStandardMode = renderUiState.liveTvChannelMode != LiveTvChannelMode.COMFORTABLE
    val isTelevision = rememberIsTelevisionDevice()
    // Widths follow the current configuration, so they update on rotation or resize.
    val configuration = LocalConfiguration.current
    // The metrics depend on the width in dp, the device kind and the channel mode, so a change in
    // any of the three recomputes all four sizes below.
    val layoutMetrics = liveHomeLayoutMetrics(
        configuration.screenWidthDp,
        isTelevision,
        renderUiState.liveTvChannelMode
    )
    val categoryPaneWidth = layoutMetrics.sidebarWidth
    val searchBarWidth = layoutMetrics.channelSearchWidth
    val channelRowHeight = layoutMetrics.channelRowHeight
    val channelListSpacing = layoutMetrics.channelListSpacing
    // Kept with plain remember: a snackbar that is showing is not restored after recreation.
    val snackbarHostState = remember { SnackbarHostState() }
    // Armed as soon as at least one channel is queued, for example a count of 1.
    val isArmed = renderUiState.multiviewChannelCount > 0
    // The Boolean flags below use rememberSaveable and survive configuration changes. The Channel
    // and Category holders use plain remember and start empty again after recreation.
    var showMultiViewGroupPicker by rememberSaveable { mutableStateOf(false) }
    var multiViewGroupChannel by remember { mutableStateOf<Channel?>(null) }
    var showAddToGroupDialog by rememberSaveable { mutableStateOf(false) }
    var showHiddenCategoriesDialog by rememberSaveable { mutableStateOf(false) }
    var showHiddenChannelsDialog by rememberSaveable { mutableStateOf(false) }
    var isCategorySidebarHidden by rememberSaveable { mutableStateOf(false) }
    // Only its change matters: each reveal adds 1, so readers keyed on it react even when the
    // sidebar was already visible.
    var sidebarRevealNonce by remember { mutableStateOf(0) }
    // Holds the category whose content should receive focus after a collapse; it is reset on every
    // reveal.
    var pendingCategoryContentJumpCategoryId by rememberSaveable { mutableStateOf<Long?>(null) }
    var isMultiViewMode by rememberSaveable { mutableStateOf(false) }
    var searchQuery by rememberSaveable { mutableStateOf<String?>(null) }
    var optionsCategory by remember { mutableStateOf<Category?>(null) }
    var optionsChannel by remember { mutableStateOf<Channel?>(null) }
    var groupOptionsCategory by remember { mutableStateOf<Category?>(null) }
    // Coroutines launched in this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Shows the category sidebar again and bumps the nonce so the sidebar can react to the reveal.
    fun revealCategorySidebar() {
        // Marks the sidebar visible again.
        isCategorySidebarHidden = false
        // Drops any jump that was queued before the reveal, so focus does not leave the sidebar
        // the user just reopened.
        pendingCategoryContentJumpCategoryId = null
        // Counts up even if nothing else changed, so the reveal is noticed every time.
        sidebarRevealNonce += 1
    }

    // The route's category is applied once for this entry, not again when the screen comes back
    // from the player, so the category and channel the user left stay.
    var isInitialCategoryApplied by rememberSaveable(initialCategoryId) { mutableStateOf(false) }
    LaunchedEffect(initialCategoryId) {
        // On return from the player the restored flag is already true, and the user's own category
        // choice is kept.
        if (isInitialCategoryApplied) return@LaunchedEffect
        isInitialCategoryApplied = true
        // Marks the flag before the call, so a recomposition during the call does not apply the
        // category twice.
        viewModel.setPreferredInitialCategory(initialCategoryId)
    }
    // Keyed on the message text: the same text shown twice in a row only shows again if the state
    // becomes null between the two.
    LaunchedEffect(renderUiState.userMessage) {
        // showSnackbar suspends until the snackbar is dismissed or times out. The message is
        // acknowledged only after that, and if the message changes first, this effect is cancelled
        // before it acknowledges the old one.
        renderUiState.userMessage?.let { message ->
            snackbarHostState.showSnackbar(message)
            viewModel.userMessageShown()
        }
    }
    // Stopping the screen, for example when the app goes to the background, ends any channel
    // preview.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        viewModel.clearPreview()
    }
    // Leaving composition, or swapping the view model, also ends the preview.
    DisposableEffect(viewModel) {
        onDispose {
            viewModel.clearPreview()
        }
    }

    // True only when none of the screen's local layers and none of the view-model dialogs are
    // open; reorder mode counts as an open layer. The search query and the options holders are not
    // part of this check.
    val isNoDialogOpen = !isMultiViewMode &&
        !showMultiViewGroupPicker && multiViewGroupChannel == null &&
        !showAddToGroupDialog && !showHiddenCategoriesDialog && !showHiddenChannelsDialog &&
        !renderUiState.showDialog &&
        !renderUiState.showDeleteGroupDialog &&
        !renderUiState.showRenameGroupDialog &&
        renderUiState.selectedCategoryForOptions == null && !isChannelReorderMode
    // Back closes the open dialogs and pickers first.
    BackHandler(enabled = !isNoDialogOpen) {
        // One press resets every local layer together, including the search query and the options
        // holders.
        showMultiViewGroupPicker = false
        showAddToGroupDialog = false
        multiViewGroupChannel = null
        showHiddenCategoriesDialog = false
        showHiddenChannelsDialog = false
        isMultiViewMode = false
        searchQuery = null
        optionsCategory = null
        optionsChannel = null
    }
    // Its condition is the opposite of the first handler's, so at most one of the two is active
    // for any single back press.
    BackHandler(enabled = isCategorySidebarHidden && isNoDialogOpen) {
        revealCategorySidebar()
    }
    // Reveals the hidden category sidebar once the auto-hide setting is turned off.
    val globalAutoHideCategories = renderUiState.liveTvAutoHideCategories
    // Also runs on first composition, so a sidebar hidden in saved state is revealed when
    // auto-hide is already off. Example: hidden is true and the setting turns false, so
    // revealCategorySidebar runs and the nonce goes from 0 to 1.
    LaunchedEffect(globalAutoHideCategories) {
        if (!renderUiState.liveTvAutoHideCategories) {
            if (isCategorySidebarHidden) {
                revealCategorySidebar()
            }
        }
    }

    // The arguments are positional: each value comes before its setter in the same order, and
    // changing the host's parameter list means changing this order too.
    LiveHomeDialogsHost(
        renderUiState,
        viewModel,
        isMultiViewMode,
        searchQuery,
        optionsCategory,
        optionsChannel,
        groupOptionsCategory,
        showAddToGroupDialog,
        showMultiViewGroupPicker,
        multiViewGroupChannel,
        { value -> isMultiViewMode = value },
        { query -> searchQuery = query },
        { category -> optionsCategory = category },
        { channel -> optionsChannel = channel },
        { category -> groupOptionsCategory = category },
        { value -> showAddToGroupDialog = value },
        { value -> showMultiViewGroupPicker = value },
        { channel -> multiViewGroupChannel = channel },
        onChannelClick,
        onOpenMultiView,
        multiViewPlanner,
        addToGroupContent,
        isChannelQueuedForMultiView,
        providerForChannel,
        scope
    )

    // Keyed on whether the list is empty, so it reruns only when the list goes from empty to
    // non-empty or back; it closes the dialog once the last hidden category has been unhidden.
    LaunchedEffect(renderUiState.hiddenLiveCategories.isEmpty()) {
        if (showHiddenCategoriesDialog && renderUiState.hiddenLiveCategories.isEmpty()) {
            showHiddenCategoriesDialog = false
        }
    }
    if (showHiddenCategoriesDialog) {
        // Unhiding one category leaves the dialog open; the effect above closes it when the list
        // runs out.
        LiveHiddenCategoriesDialog(
            renderUiState.hiddenLiveCategories,
            stringResource(R.string.hidden_categories_dialog_title),
            stringResource(R.string.hidden_categories_dialog_subtitle),
            stringResource(R.string.hidden_categories_dialog_unhide_all),
            stringResource(R.string.hidden_categories_dialog_close),
            { category ->
                viewModel.unhideCategory(category)
            },
            {
                // Unhiding everything closes the dialog at once, without waiting for the list to
                // update.
                viewModel.unhideAllLiveCategories()
                showHiddenCategoriesDialog = false
            },
            { showHiddenCategoriesDialog = false }
        )
    }

    // Collected here and also handed to the content builder, so the dialog and the sidebar summary
    // read the same list.
    val hiddenChannels by viewModel.hiddenChannelsLiveTv.collectAsStateWithLifecycle()
    // Same rule as for hidden categories: the dialog closes once no hidden channels are left.
    LaunchedEffect(hiddenChannels.isEmpty()) {
        if (showHiddenChannelsDialog && hiddenChannels.isEmpty()) {
            showHiddenChannelsDialog = false
        }
    }
    if (showHiddenChannelsDialog) {
        LiveHiddenChannelsDialog(
            hiddenChannels,
            stringResource(R.string.hidden_channels_dialog_title),
            stringResource(R.string.hidden_channels_dialog_subtitle),
            stringResource(R.string.hidden_channels_dialog_unhide_all),
            stringResource(R.string.hidden_channels_dialog_close),
            { channel ->
                viewModel.unhideChannel(channel)
            },
            {
                // Closes right after the request, as for the categories.
                viewModel.unhideAllChannels()
                showHiddenChannelsDialog = false
            },
            { showHiddenChannelsDialog = false }
        )
    }

    // The Box stacks the snackbar host above the scaffold, because it is drawn after it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The subtitle is the active source title, or the provider name when that title is blank;
        // it may be null when no provider is set.
        scaffold(
            currentRoute,
            stringResource(R.string.nav_live_tv),
            renderUiState.activeLiveSourceTitle.ifBlank { renderUiState.provider?.name },
        ) {
                // Positional arguments: each local value is passed with its setter lambda.
                // !isNoDialogOpen tells the content that a layer is open, and the local
                // revealCategorySidebar is passed as a function reference, so the content reveals
                // the sidebar through the same three steps.
                liveHomeContent(
                    isChannelReorderMode,
                    viewModel,
                    renderUiState,
                    categoryPaneWidth,
                    providerNamesById,
                    onChannelClick,
                    onNavigate,
                    providerForChannel,
                    searchBarWidth,
                    channelListSpacing,
                    channelRowHeight,
                    isArmed,
                    showLiveSourceSwitcher,
                    isProMode,
                    isStandardMode,
                    scope,
                    optionsCategory,
                    optionsChannel,
                    groupOptionsCategory,
                    showMultiViewGroupPicker,
                    isMultiViewMode,
                    { category ->
                        optionsCategory = category
                    },
                    { channel ->
                        optionsChannel = channel
                    },
                    { category ->
                        groupOptionsCategory = category
                    },
                    { value ->
                        showMultiViewGroupPicker = value
                    },
                    { value ->
                        isMultiViewMode = value
                    },
                    { channel: Channel? ->
                        multiViewGroupChannel = channel
                    },
                    { value: Boolean ->
                        showAddToGroupDialog = value
                    },
                    renderShortcutPreferences,
                    renderCurrentTimeMs,
                    !isNoDialogOpen,
                    isCategorySidebarHidden,
                    { value: Boolean ->
                        isCategorySidebarHidden = value
                    },
                    pendingCategoryContentJumpCategoryId,
                    { categoryId: Long? ->
                        pendingCategoryContentJumpCategoryId = categoryId
                    },
                    sidebarRevealNonce,
                    ::revealCategorySidebar,
                    showAddToGroupDialog,
                    multiViewGroupChannel,
                    { value: Boolean ->
                        showHiddenCategoriesDialog = value
                    },
                    { value: Boolean ->
                        showHiddenChannelsDialog = value
                    },
                    hiddenChannels
                )
        }
        // Placed 16 dp above the bottom edge and centred, on top of the screen content.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp)
        )
    }
}

/**
 * Reads the current value; inside a composable this read subscribes the caller to changes.
 */
private fun homeUiState(state: State<HomeUiState>): HomeUiState = state.value

/**
 * This function and the one-line helpers that follow only read or write a holder's value, so each
 * call site names the role the holder plays.
 */
private fun setPendingCategory(state: MutableState<Category?>, category: Category?) {
    state.value = category
}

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

/**
 * The same three steps as the local revealCategorySidebar, applied through MutableState holders:
 * the hidden flag becomes false, the pending jump becomes null, and the nonce goes up by one, for
 * example from 3 to 4.
 */
internal fun revealCategorySidebar(
    isCategorySidebarHidden: MutableState<Boolean>,
    pendingCategoryContentJumpCategoryId: MutableState<Long?>,
    sidebarRevealNonce: MutableState<Int>
) {
    setOverlayVisible(isCategorySidebarHidden, false)
    setPendingCategoryId(pendingCategoryContentJumpCategoryId, null)
    setRevealCounter(sidebarRevealNonce, revealCounter(sidebarRevealNonce) + 1)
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
    // Only the first matching branch runs. With a channel menu and the search both open, the first
    // press closes the menu and a second press closes the search.
    if (isChannelMenuOpen(channelMenuOpenState)) {
        setChannelMenuOpen(channelMenuOpenState, false)
    } else if (isGroupMenuOpen(groupMenuOpenState)) {
        setGroupMenuOpen(groupMenuOpenState, false)
    } else if (isSortMenuOpen(sortMenuOpenState)) {
        setSortMenuOpen(sortMenuOpenState, false)
    } else if (isSelectionMode(selectionModeState)) {
        // Leaving selection mode also clears the search query and both pending holders, so a later
        // selection starts empty.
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

private fun readChannelId(state: MutableState<Long?>): Long? = state.value
private fun readChannelIdOrNull(state: MutableState<Long?>): Long? = state.value
private fun readFocusSource(state: MutableState<String?>): String? = state.value
private fun readRestoreTarget(state: MutableState<FocusRestoreTarget?>): FocusRestoreTarget? = state.value
private fun readFocusNonce(state: MutableState<Int>): Int = state.value
private fun writeFocusNonce(state: MutableState<Int>, value: Int) {
    state.value = value
}
private fun readRemoteShortcutTarget(state: MutableState<FocusedRemoteShortcutTarget?>): FocusedRemoteShortcutTarget? = state.value
/**
 * Returns false when the id is null or no requester is registered for it; otherwise it returns the
 * result of requestFocusSafely.
 */
internal fun requestChannelFocus(
    requesters: Map<Long, FocusRequester>,
    channelId: Long?
): Boolean = channelId?.let { id ->
    requesters[id]?.let { it.requestFocusSafely(logTag = "HomeScreen", targetLabel = "Channel $id") }
} ?: false

/**
 * Same lookup as for channels, over the category requesters.
 */
internal fun requestCategoryFocus(
    categoryFocusRequesters: Map<Long, FocusRequester>,
    targetCategoryId: Long?
): Boolean = targetCategoryId?.let { id ->
    categoryFocusRequesters[id]?.let { it.requestFocusSafely(logTag = "HomeScreen", targetLabel = "Category $id") }
} ?: false

/**
 * Moves focus from a category to its channel list and records the move, so a later focus restore
 * targets the channel area. It returns whether the first, immediate focus request succeeded.
 */
internal fun requestChannelFocusFromCategory(
    scope: CoroutineScope,
    uiState: State<HomeUiState>,
    lastFocusedChannelId: MutableState<Long?>,
    preferredRestoreTarget: MutableState<String?>,
    pendingRestoreTarget: MutableState<FocusRestoreTarget?>,
    focusRestoreNonce: MutableState<Int>,
    channelFocusRequesters: Map<Long, FocusRequester>
): Boolean {
    // An empty list returns false and leaves every focus holder unchanged.
    if (uiState.value.filteredChannels.isEmpty()) {
        return false
    }
    // Keep the current channel if it is still in the filtered list, otherwise fall back to the first one.
    val transferredChannelId = readChannelIdOrNull(lastFocusedChannelId)
        ?.takeIf { id -> uiState.value.filteredChannels.any { it.id == id } }
        ?: uiState.value.filteredChannels.first().id
    writeChannelId(lastFocusedChannelId, transferredChannelId)
    // The source, the restore target and the nonce are written before any request, so whoever
    // observes the nonce sees the new target.
    writeFocusSource(preferredRestoreTarget, "CHANNEL")
    writeRestoreTarget(pendingRestoreTarget, FocusRestoreTarget.CHANNEL)
    writeFocusNonce(focusRestoreNonce, readFocusNonce(focusRestoreNonce) + 1)
    val transferred = requestChannelFocus(channelFocusRequesters, transferredChannelId)
    // Tries again after 60 ms, reading the requester map at that moment, in case the row had no
    // registered requester the first time.
    scope.launch {
        delay(60)
        if (!requestChannelFocus(channelFocusRequesters, transferredChannelId)) {
            // If the retry fails, the restore target is set again and the nonce goes up once more,
            // so the restore runs another time.
            writeRestoreTarget(pendingRestoreTarget, FocusRestoreTarget.CHANNEL)
            writeFocusNonce(focusRestoreNonce, readFocusNonce(focusRestoreNonce) + 1)
        }
    }
    return transferred
}

/**
 * Lets shouldCollapseLiveCategorySidebar decide from the auto-hide setting and the two focus
 * flags, then returns that decision.
 */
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
    // Only a positive decision is written; a false result leaves the holder as it was.
    if (collapsed) {
        writeSidebarCollapsed(categorySidebarCollapsed, true)
    }
    return collapsed
}

private fun setPendingCategoryId(state: MutableState<Long?>, id: Long?) {
    state.value = id
}

private fun setSearchQuery(state: MutableState<String?>, query: String?) {
    state.value = query
}

private fun setPendingChannel(state: MutableState<Channel?>, channel: Channel?) {
    state.value = channel
}

private fun setSelectedChannel(state: MutableState<Channel?>, channel: Channel?) {
    state.value = channel
}

private fun writeChannelId(state: MutableState<Long?>, id: Long?) {
    state.value = id
}

private fun writeFocusSource(state: MutableState<String?>, source: String?) {
    state.value = source
}

private fun writeRestoreTarget(state: MutableState<FocusRestoreTarget?>, target: FocusRestoreTarget?) {
    state.value = target
}

private fun writeSidebarCollapsed(state: MutableState<Boolean>, collapsed: Boolean) {
    state.value = collapsed
}

// Category sidebar: header with source, search and quick filters, followed by the category list.
@Composable
internal fun AnimatedVisibilityScope.LiveCategorySidebarContent(
    sidebarWidth: Dp,
    categoriesLoading: Boolean,
    model: HomeViewModel,
    requester: FocusRequester,
    quickFiltersEnabled: Boolean,
    quickFiltersDialog: MutableState<Boolean>,
    channelsDialog: MutableState<Boolean>,
    searchDialog: MutableState<Boolean>,
    categories: List<Category>,
    channelCounts: MutableMap<Long, FocusRequester>,
    listState: LazyListState,
    uiState: State<HomeUiState>,
    hiddenChannels: State<List<Channel>>,
    onCategorySelected: (Category) -> Unit,
    categorySidebarHidden: MutableState<Boolean>,
    scrollToTop: MutableState<Boolean>,
    channelsExpanded: MutableState<Boolean>,
    categoryFocus: MutableState<Boolean>,
    selectedIndex: MutableState<Boolean>,
    lastSelected: MutableState<Boolean>,
    channelFocusRequesters: Map<Long, FocusRequester>,
    scope: CoroutineScope,
    pendingCategoryFocusId: MutableState<Long?>,
    lastCategoryChannelId: MutableState<Boolean>,
    categoryListVisible: MutableState<Boolean>,
    hoveredCategoryId: MutableState<Boolean>
) {
    // The column is the sidebar's fixed-width, full-height, rounded panel. Because of focusGroup,
    // directional focus treats the header and the list as one group.
    Column(
        modifier = Modifier
            .width(sidebarWidth)
            .fillMaxHeight()
            .background(surfaceElevated.copy(alpha = 0.88f), RoundedCornerShape(20.dp))
            .padding(top = 10.dp)
            .focusGroup(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val localCategoriesLoading = categoriesLoading
        val localTitle = stringResource(R.string.home_categories_title)
        val localActiveLiveSource = homeUiState(uiState).activeLiveSource
        val localLiveSourceOptions = homeUiState(uiState).liveSourceOptions
        // remember(model) keeps the same callback object across recompositions until the view
        // model changes.
        val localOnSwitchLiveSource = remember(model) { SwitchLiveSourceReference(model) }
        val localOnCategorySearchChanged = remember(model) { UpdateCategorySearchQueryReference(model) }
        val localCategorySearchQuery = homeUiState(uiState).categorySearchQuery
        val localOnClearCategoryQuery = remember(model) { ClearCategorySearchQueryReference(model) }
        val localCategorySearchPlaceholder = stringResource(R.string.home_search_categories)
        val localEnabled = quickFiltersEnabled
        val localQuickFilterVisibilityMode = homeUiState(uiState).liveTvQuickFilterVisibilityMode
        val localSavedCategoryFilters = homeUiState(uiState).savedCategoryFilters
        val localActiveCategoryFilter = homeUiState(uiState).activeCategoryFilter
        val localHiddenCategoriesCopy = homeUiState(uiState).hiddenLiveCategories
        // Null when nothing is hidden, so the panel receives no label for an empty list.
        val localHiddenCategoriesSummary = if (localHiddenCategoriesCopy.isEmpty()) null
        else stringResource(R.string.live_quick_filter_hidden_categories, localHiddenCategoriesCopy.size)
        val localHiddenChannels = hiddenChannels(hiddenChannels)
        val localHiddenChannelsSummary = if (localHiddenChannels.isEmpty()) null
        else stringResource(R.string.live_quick_filter_hidden_channels, localHiddenChannels.size)
        val localQuickFiltersButton = stringResource(R.string.home_quick_filters_button)
        val localQuickFiltersTitle = stringResource(R.string.home_quick_filters_title)
        val localQuickFiltersShow = stringResource(R.string.home_quick_filters_show)
        val localQuickFiltersHide = stringResource(R.string.home_quick_filters_hide)
        val localQuickFiltersShowingAll = stringResource(R.string.home_quick_filters_showing_all)
        val activeCategoryFilter = homeUiState(uiState).activeCategoryFilter
        // With no active filter this is an empty string; the header only shows it when a filter is
        // active.
        val localQuickFiltersActive = activeCategoryFilter?.let {
            stringResource(R.string.home_quick_filters_active, it)
        } ?: ""
        val categorySearchQuery = homeUiState(uiState).categorySearchQuery
        // Formatted even for a blank query; the header picks it only when the query is not blank
        // and no filter is active.
        val localQuickFiltersManualSearch = stringResource(
            R.string.home_quick_filters_manual_search,
            categorySearchQuery
        )
        val localQuickFiltersAll = stringResource(R.string.home_quick_filters_all)
        val localQuickFiltersEmpty = stringResource(R.string.home_quick_filters_empty)
        val localQuickFiltersAddChip = stringResource(R.string.home_quick_filters_add_chip)
        val localNoProviderSelected = stringResource(R.string.playlist_no_provider)
        val localSelectedLabel = stringResource(R.string.label_selected)
        val localSourceUnavailable = stringResource(R.string.live_source_unavailable_short)
        // Each opener sets one of the three dialog flags to true; the flags are reset elsewhere.
        val localOnOpenFilters = remember(quickFiltersDialog) {
            { setQuickFiltersDialogShown(quickFiltersDialog, true) }
        }
        // Passed to the header's onOpenHiddenChannels slot; it sets channelsDialog.
        val localOnOpenSearch = remember(channelsDialog) {
            { setChannelsDialogShown(channelsDialog, true) }
        }
        // Passed to the header's onOpenHiddenCategories slot; it sets searchDialog.
        val localOnOpenHidden = remember(searchDialog) {
            { setSearchDialogShown(searchDialog, true) }
        }
        val localOnResetFilters = remember(model) { model::resetCategoryFilters }
        val localOnClearManualSearch = remember(model) { ClearCategorySearchQueryReference(model) }
        // The arguments are positional and must follow the header's parameter order; the
        // saved-filter callback, which is remembered, comes last.
        LiveCategorySidebarHeader(
            localTitle,
            localActiveLiveSource,
            localLiveSourceOptions,
            localOnSwitchLiveSource,
            localCategoriesLoading,
            localOnCategorySearchChanged,
            localCategorySearchQuery,
            localOnClearCategoryQuery,
            requester,
            localCategorySearchPlaceholder,
            localQuickFilterVisibilityMode,
            localSavedCategoryFilters,
            localActiveCategoryFilter,
            localHiddenCategoriesSummary,
            localHiddenChannelsSummary,
            localQuickFiltersButton,
            localQuickFiltersTitle,
            localQuickFiltersShow,
            localQuickFiltersHide,
            localQuickFiltersShowingAll,
            localQuickFiltersActive,
            localQuickFiltersManualSearch,
            localQuickFiltersAll,
            localQuickFiltersEmpty,
            localQuickFiltersAddChip,
            localNoProviderSelected,
            localSelectedLabel,
            localSourceUnavailable,
            localEnabled,
            localOnOpenFilters,
            localOnOpenSearch,
            localOnOpenHidden,
            localOnResetFilters,
            localOnClearManualSearch,
            remember(model) { ApplySavedCategoryFilterReference(model) }
        )
        // For each category the host supplies the category and its own requester. The shared
        // sidebar state and this@Column, the column scope the row is drawn in, go with them into
        // categorySidebarItem.
        LiveCategoryListHost(categories, channelCounts, { category, itemRequester ->
            categorySidebarItem(
                onCategorySelected,
                quickFiltersEnabled,
                categorySidebarHidden,
                uiState,
                scrollToTop,
                model,
                channelsExpanded,
                categoryFocus,
                this@Column,
                selectedIndex,
                lastSelected,
                channelFocusRequesters,
                scope,
                pendingCategoryFocusId,
                lastCategoryChannelId,
                requester,
                categoryListVisible,
                hoveredCategoryId,
                category,
                itemRequester
            )
        }, listState)
    }
}

private fun setSearchDialogShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setQuickFiltersDialogShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setChannelsDialogShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads the current hidden-channel list for the summary above.
 */
private fun hiddenChannels(state: State<List<Channel>>): List<Channel> = state.value

/**
 * The focused channel or category that the remote's colour keys act on.
 */
internal val LocalFocusedRemoteShortcutTarget = staticCompositionLocalOf<MutableState<FocusedRemoteShortcutTarget?>?> { null }

/**
 * One category of the sidebar: OK opens it (onCategorySelected asks for the PIN first where it is
 * locked), MENU or a long press opens its options.
 */
@Composable
private fun categorySidebarItem(
    onCategorySelected: (Category) -> Unit,
    quickFiltersEnabled: Boolean,
    categorySidebarHidden: MutableState<Boolean>,
    uiState: State<HomeUiState>,
    scrollToTop: MutableState<Boolean>,
    model: HomeViewModel,
    channelsExpanded: MutableState<Boolean>,
    categoryFocus: MutableState<Boolean>,
    columnScope: ColumnScope,
    selectedIndex: MutableState<Boolean>,
    lastSelected: MutableState<Boolean>,
    channelFocusRequesters: Map<Long, FocusRequester>,
    scope: CoroutineScope,
    pendingCategoryFocusId: MutableState<Long?>,
    lastCategoryChannelId: MutableState<Boolean>,
    sidebarRequester: FocusRequester,
    categoryListVisible: MutableState<Boolean>,
    hoveredCategoryId: MutableState<Boolean>,
    category: Category,
    itemRequester: FocusRequester
) {
    // A snapshot of the state at this recomposition, used for the lock check and the reorder flag.
    val state = homeUiState(uiState)
    // Uses the shared target from the composition local when one is provided; otherwise each row
    // gets its own remembered holder.
    val shortcutTarget = LocalFocusedRemoteShortcutTarget.current ?: remember { mutableStateOf<FocusedRemoteShortcutTarget?>(null) }
    // A locked category asks for the PIN through onCategorySelected.
    val showPinDialog = remember { mutableStateOf(false) }
    // Holds the locked category until the effect below passes it on.
    val pendingLockedCategory = remember { mutableStateOf<Category?>(null) }
    // When the flag turns true, the pending category goes to onCategorySelected and the flag goes
    // back to false. That reset restarts the effect with false, which only writes false again.
    LaunchedEffect(showPinDialog.value) {
        if (showPinDialog.value) pendingLockedCategory.value?.let(onCategorySelected)
        showPinDialog.value = false
    }
    // The lock check uses the parental level and the unlocked ids from the snapshot. The
    // focus-area, category-id, channel-id, restore-target and nonce holders are remembered per
    // row, so this row's focus bookkeeping is not shared with other rows.
    columnScope.categoryItemContent(
        category,
        itemRequester,
        { isLiveHomeCategoryLocked(it, state.parentalControlLevel, state.unlockedCategoryIds) },
        state.isChannelReorderMode,
        uiState,
        model,
        showPinDialog,
        pendingLockedCategory,
        categorySidebarHidden,
        pendingCategoryFocusId,
        remember { mutableStateOf<String?>(null) },
        remember { mutableStateOf<Long?>(null) },
        shortcutTarget,
        sidebarRequester,
        scope,
        remember { mutableStateOf<Long?>(null) },
        remember { mutableStateOf<FocusRestoreTarget?>(null) },
        remember { mutableStateOf(0) },
        channelFocusRequesters
    )
}

/**
 * The sidebar's head: the live source switcher, the category search and the quick filters panel
 * (saved filters as chips, the hidden lists, adding a filter).
 */
@Composable
private fun LiveCategorySidebarHeader(
    title: String,
    activeLiveSource: ActiveLiveSource?,
    liveSourceOptions: List<ActiveLiveSourceOption>,
    onSwitchLiveSource: (ActiveLiveSource) -> Unit,
    categoriesLoading: Boolean,
    onCategorySearchChanged: (String) -> Unit,
    categorySearchQuery: String,
    onClearCategoryQuery: () -> Unit,
    searchFocusRequester: FocusRequester,
    categorySearchPlaceholder: String,
    quickFilterVisibilityMode: LiveTvQuickFilterVisibilityMode,
    savedCategoryFilters: List<String>,
    activeCategoryFilter: String?,
    hiddenCategoriesSummary: String?,
    hiddenChannelsSummary: String?,
    quickFiltersButton: String,
    quickFiltersTitle: String,
    quickFiltersShow: String,
    quickFiltersHide: String,
    quickFiltersShowingAll: String,
    quickFiltersActive: String,
    quickFiltersManualSearch: String,
    quickFiltersAll: String,
    quickFiltersEmpty: String,
    quickFiltersAddChip: String,
    noProviderSelected: String,
    selectedLabel: String,
    sourceUnavailable: String,
    enabled: Boolean,
    onOpenFilters: () -> Unit,
    onOpenHiddenChannels: () -> Unit,
    onOpenHiddenCategories: () -> Unit,
    onResetFilters: () -> Unit,
    onClearManualSearch: () -> Unit,
    onSavedFilterSelected: (String) -> Unit
) {
    // Used to send focus down from the search field.
    val focusManager = LocalFocusManager.current
    // The header stacks its parts 6 dp apart inside 12 dp of side padding.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        // With no options the switcher is left out entirely, not shown empty.
        if (liveSourceOptions.isNotEmpty()) {
            LiveSourceSwitcher(
                source = activeLiveSource,
                options = liveSourceOptions,
                onSourceSelected = onSwitchLiveSource,
                compact = true,
                noProviderLabel = noProviderSelected,
                selectedLabel = selectedLabel,
                unavailableLabel = sourceUnavailable
            )
        }
        // Typing updates the view model's category query directly; the clear button appears only
        // while the query is not empty.
        OutlinedTextField(
            value = categorySearchQuery,
            onValueChange = onCategorySearchChanged,
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(searchFocusRequester)
                .onPreviewKeyEvent { event ->
                    // Down leaves the field for what lies below it.
                    val isDown = event.key == Key.DirectionDown
                    // Down is consumed on both key down and key up, but focus moves only on key
                    // down, so one press moves one step; every other key passes through.
                    if (isDown && event.type == KeyEventType.KeyDown) focusManager.moveFocus(FocusDirection.Down)
                    isDown
                },
            singleLine = true,
            enabled = enabled,
            label = { Text(categorySearchPlaceholder) },
            trailingIcon = {
                if (categorySearchQuery.isNotEmpty()) TvButton(onClick = onClearCategoryQuery) { Text("✕") }
            }
        )
        // WHEN_AVAILABLE hides the panel while categories are loading and shows it once loading
        // ends.
        val showQuickFilters = when (quickFilterVisibilityMode) {
            LiveTvQuickFilterVisibilityMode.ALWAYS -> true
            LiveTvQuickFilterVisibilityMode.WHEN_AVAILABLE -> !categoriesLoading
            LiveTvQuickFilterVisibilityMode.HIDDEN -> false
        }
        if (showQuickFilters) {
            // The subtitle prefers the active filter, then a non-blank manual search, then the
            // showing-all text. "All" clears the manual search when there is a query but no
            // filter, for example a null filter with the query "news"; otherwise it resets the
            // filters.
            LiveQuickFiltersPanel(
                savedFilters = savedCategoryFilters,
                categorySearchQuery = categorySearchQuery,
                activeFilter = activeCategoryFilter,
                hiddenCategoriesLabel = hiddenCategoriesSummary,
                hiddenChannelsLabel = hiddenChannelsSummary,
                buttonTitle = quickFiltersButton,
                chipTitle = quickFiltersTitle,
                showLabel = quickFiltersShow,
                hideLabel = quickFiltersHide,
                filterSubtitle = when {
                    activeCategoryFilter != null -> quickFiltersActive
                    categorySearchQuery.isNotBlank() -> quickFiltersManualSearch
                    else -> quickFiltersShowingAll
                },
                allLabel = quickFiltersAll,
                emptyLabel = quickFiltersEmpty,
                addChipLabel = quickFiltersAddChip,
                disabled = !enabled,
                onShowHiddenCategories = onOpenHiddenCategories,
                onShowHiddenChannels = onOpenHiddenChannels,
                onAddFilter = onOpenFilters,
                onAllSelected = if (activeCategoryFilter == null && categorySearchQuery.isNotBlank()) onClearManualSearch else onResetFilters,
                onSavedFilterSelected = onSavedFilterSelected
            )
        }
    }
}

/**
 * These one-line helpers read or write a holder's value for the channel row code below.
 */
private fun remoteShortcutPreferencesOf(
    state: State<RemoteShortcutPreferences>
): RemoteShortcutPreferences = state.value

private fun currentLongValue(state: State<Long>): Long = state.value

private fun channelListOf(state: State<List<Channel>>): List<Channel> = state.value

private fun setChannelState(state: MutableState<Channel?>, channel: Channel?) {
    state.value = channel
}

private fun setChannelId(state: MutableState<Long?>, id: Long?) {
    state.value = id
}

private fun setTitleState(state: MutableState<String?>, title: String?) {
    state.value = title
}

private fun setDialogChannel(state: MutableState<Channel?>, channel: Channel?) {
    state.value = channel
}

private fun setSelectedCategory(state: MutableState<Category?>, category: Category?) {
    state.value = category
}

private fun setPendingChannelId(state: MutableState<Long?>, id: Long?) {
    state.value = id
}

private fun setFocusedChannelId(state: MutableState<Long?>, id: Long?) {
    state.value = id
}

private fun setDialogSource(state: MutableState<String?>, source: String?) {
    state.value = source
}

private fun setFocusRestoreTarget(state: MutableState<FocusRestoreTarget?>, target: FocusRestoreTarget?) {
    state.value = target
}

private fun setFocusedRemoteShortcutTarget(
    state: MutableState<FocusedRemoteShortcutTarget?>,
    target: FocusedRemoteShortcutTarget?
) {
    state.value = target
}

private fun setPreviewChannel(state: MutableState<Channel?>, channel: Channel?) {
    state.value = channel
}

private fun setHandoffPending(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Draws one channel row through LiveChannelRowSurface. It builds the provider label and the spoken
 * description, records focus for the remote shortcuts, and sends clicks to onChannelClick and long
 * presses to onChannelMenu.
 */
@Composable
internal fun ChannelRowItem(
    channel: Channel,
    channelFocusRequester: FocusRequester,
    isSelected: Boolean,
    isChannelCurrentOrCatchUpPlaying: (Channel) -> Boolean,
    focusedChannelId: MutableState<Long?>,
    isPhoneLayout: Boolean,
    uiState: State<HomeUiState>,
    handoffPending: MutableState<Boolean>,
    contentSurfaceIsLive: Boolean,
    viewModel: HomeViewModel,
    onPlayCatchUpProgram: (Channel, Category?, Program?, Long?, Long?) -> Unit,
    onChannelActivated: (Channel) -> Program?,
    dialogSourceType: MutableState<String?>,
    rowHeight: Dp,
    epgNowTickMillis: State<Long>,
    providerNames: Map<Long, String>,
    focusedRemoteShortcutTarget: MutableState<FocusedRemoteShortcutTarget?>,
    previewingChannel: MutableState<Channel?>,
    showChannelMenu: MutableState<Boolean>,
    dialogChannel: MutableState<Channel?>
) {
    // Evaluated once per recomposition and used both for the badge and for the click routing.
    val isCurrentOrCatchUpPlaying = isChannelCurrentOrCatchUpPlaying(channel)
    // Reading the tick each recomposition keeps the row's progress current.
    val currentNowTickMillis = currentLongValue(epgNowTickMillis)
    // The provider label is only shown for combined live sources; a blank name falls back to the known provider names.
    val providerLabelForChannel = homeUiState(uiState).currentCombinedProfileMembers
        .firstOrNull { it.providerId == channel.providerId }
        ?.providerName
        ?.ifBlank { providerNames[channel.providerId] }
        ?.takeIf { homeUiState(uiState).isCombinedLiveSource }
    val isReorderModeActive = homeUiState(uiState).isChannelReorderMode
    val liveBadgeContentDescription = stringResource(R.string.card_live_badge)
    val noScheduleContentDescription = stringResource(R.string.label_no_schedule)
    val lockedContentDescription = stringResource(R.string.a11y_locked)
    val movingBadgeContentDescription = stringResource(R.string.badge_moving)
    val savedBadgeContentDescription = stringResource(R.string.badge_saved)
    val catchUpBadgeContentDescription = stringResource(R.string.badge_catch_up)
    // Parts are joined with ". ". A number above 0 uses the numbered format and 0 or less uses the
    // name alone; the programme title is added only when it is not blank, then the favourite and
    // catch-up parts follow when they apply.
    val channelContentDescription = buildString {
        val archiveCapability = channel.archivePlaybackCapability()
        append(
            channel.number.takeIf { it > 0 }
                ?.let { stringResource(R.string.a11y_channel_with_number, it, channel.name) }
                ?: channel.name
        )
        channel.currentProgram?.title?.takeIf { it.isNotBlank() }?.let {
            append(". ")
            append(stringResource(R.string.a11y_now_playing, it))
        }
        if (channel.isFavorite) {
            append(". ")
            append(stringResource(R.string.a11y_favorite))
        }
        if (archiveCapability.canBuildReplayCandidate) {
            append(". ")
            append(stringResource(R.string.a11y_catch_up_available))
        }
    }

    // On click, isSelected fills onChannelClick's reducedPreviewDensity slot and handoffPending
    // fills its isReorderModeActive slot.
    LiveChannelRowSurface(
        channel = channel,
        currentNowTickMillis = currentNowTickMillis,
        onClick = {
            onChannelClick(
                isPhoneLayout,
                isSelected,
                channel,
                isCurrentOrCatchUpPlaying,
                contentSurfaceIsLive,
                viewModel,
                onPlayCatchUpProgram,
                onChannelActivated,
                previewingChannel,
                showChannelMenu,
                uiState,
                dialogChannel,
                handoffPending
            )
        },
        providerLabel = providerLabelForChannel,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(channelFocusRequester)
            .onFocusChanged { focusState ->
                if (focusState.isFocused) {
                    // Gaining focus records the channel id and makes this channel the target of
                    // the remote's colour keys.
                    setFocusedChannelId(focusedChannelId, channel.id)
                    setFocusedRemoteShortcutTarget(
                        focusedRemoteShortcutTarget,
                        FocusedRemoteShortcutTarget.ChannelTarget(channel)
                    )
                } else {
                    // Losing focus clears the target only while it still points at this channel,
                    // so a target already set by another row or category is not wiped.
                    if (readRemoteShortcutTarget(focusedRemoteShortcutTarget)
                            .let { it is FocusedRemoteShortcutTarget.ChannelTarget && it.channel.id == channel.id }
                    ) {
                        setFocusedRemoteShortcutTarget(focusedRemoteShortcutTarget, null)
                    }
                }
            },
        onLongClick = {
            onChannelMenu(isPhoneLayout, viewModel, channel, showChannelMenu, dialogSourceType)
        },
        isCurrentOrCatchUpPlaying = isCurrentOrCatchUpPlaying,
        isReorderModeActive = isReorderModeActive,
        isSelected = isSelected,
        rowHeight = rowHeight,
        liveBadgeContentDescription = liveBadgeContentDescription,
        noScheduleContentDescription = noScheduleContentDescription,
        lockedContentDescription = lockedContentDescription,
        movingBadgeContentDescription = movingBadgeContentDescription,
        savedBadgeContentDescription = savedBadgeContentDescription,
        catchUpBadgeContentDescription = catchUpBadgeContentDescription,
        contentDescription = channelContentDescription
    )
}

// Handles a click on a channel row: toggles the selection on phone layouts, closes an open
// channel menu, or otherwise opens or previews the channel.
private fun onChannelClick(
    isPhoneLayout: Boolean,
    reducedPreviewDensity: Boolean,
    channel: Channel,
    isCurrentCatchUpOrPlaying: Boolean,
    contentSurfaceIsLive: Boolean,
    viewModel: HomeViewModel,
    onPlayCatchUpProgram: (Channel, Category?, Program?, Long?, Long?) -> Unit,
    onChannelActivated: (Channel) -> Program?,
    previewingChannelId: MutableState<Channel?>,
    showDialog: MutableState<Boolean>,
    uiState: State<HomeUiState>,
    dialogChannel: MutableState<Channel?>,
    isReorderModeActive: MutableState<Boolean>
) {
    // On phone layouts a click sets the preview to this channel, or clears it when
    // reducedPreviewDensity is true, so tapping a selected row deselects it.
    if (isPhoneLayout) {
        setPreviewChannel(previewingChannelId, if (reducedPreviewDensity) null else channel)
    } else if (isChannelMenuOpen(showDialog)) {
        setChannelMenuOpen(showDialog, false)
    } else if (!homeUiState(uiState).showDialog) {
        // For a channel that is already playing, the row is set as the dialog channel and the
        // pending flag is raised instead of starting playback.
        if (isCurrentCatchUpOrPlaying) {
            setDialogChannel(dialogChannel, channel)
            setHandoffPending(isReorderModeActive, true)
        } else if (contentSurfaceIsLive) {
            // On a live surface the first click starts a preview and a second click on the
            // previewed channel plays it. If the handoff fails, the preview is cleared before
            // playback starts.
            if (viewModel.isPreviewing(channel.id)) {
                if (!viewModel.beginPreviewHandoff(channel)) {
                    viewModel.clearPreview()
                }
                // The profile id is passed only for a combined M3U source and is null otherwise;
                // the selected provider id for combined sources goes along as is.
                onPlayCatchUpProgram(
                    channel,
                    homeUiState(uiState).selectedCategory,
                    onChannelActivated(channel),
                    (homeUiState(uiState).activeLiveSource as? ActiveLiveSource.CombinedM3uSource)?.profileId,
                    homeUiState(uiState).selectedCombinedSourceProviderId
                )
            } else {
                viewModel.previewChannel(channel)
            }
        } else {
            // Outside the live surface, a click plays the channel at once without a preview.
            onPlayCatchUpProgram(
                channel,
                homeUiState(uiState).selectedCategory,
                onChannelActivated(channel),
                (homeUiState(uiState).activeLiveSource as? ActiveLiveSource.CombinedM3uSource)?.profileId,
                homeUiState(uiState).selectedCombinedSourceProviderId
            )
        }
    }
}

private fun onChannelMenu(
    isPhoneLayout: Boolean,
    viewModel: HomeViewModel,
    channel: Channel,
    showDialog: MutableState<Boolean>,
    dialogSourceType: MutableState<String?>
) {
    // Phone layouts ignore the long press. Otherwise the menu flag and the "CHANNEL" source are
    // set before the view model opens its dialog for the channel.
    if (!isPhoneLayout) {
        setChannelMenuOpen(showDialog, true)
        setDialogSource(dialogSourceType, "CHANNEL")
        viewModel.onShowDialog(channel)
    }
}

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
    lastFocusedArea: MutableState<String?>,
    lastFocusedCategoryId: MutableState<Long?>,
    focusedShortcutTarget: MutableState<FocusedRemoteShortcutTarget?>,
    contentFocusRequester: FocusRequester,
    scope: CoroutineScope,
    channelFocusPending: MutableState<Long?>,
    channelFocusRestored: MutableState<FocusRestoreTarget?>,
    skipChannelAutoScroll: MutableState<Int>,
    channelFocusRequesters: Map<Long, FocusRequester>,
) {
    // The lock, current and pinned flags are read fresh on every recomposition.
    val isLocked = isCategoryLocked(category)
    val selectedCategory = uiState.value.selectedCategory
    val isCurrentCategory = selectedCategory != null && category.id == selectedCategory.id
    val isPinned = uiState.value.pinnedCategoryIds.contains(category.id)

    // In reorder mode a click does nothing. A locked category parks itself for the PIN flow;
    // otherwise the sidebar may collapse and the category is selected.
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
                    // The sidebarFocused argument gets isReorderMode, which is false in this
                    // branch.
                    val collapsed = collapseCategorySidebarForSelection(
                        isReorderMode,
                        uiState,
                        isCategorySidebarExpanded
                    )
                    viewModel.selectCategory(category)
                    // The jump id is set only on a collapse; for example, category 12 collapsed
                    // gives 12, and no collapse gives null.
                    pendingCategoryFocusId.value = category.id.takeIf { collapsed }
                }
            }
        }
    }

    val onLongClick: () -> Unit = remember(isReorderMode, isLocked, lastFocusedArea, viewModel, category) {
        {
            // Locked categories and reorder mode get no options. The area is marked "CATEGORY"
            // before the options open.
            if (!isReorderMode && !isLocked) {
                lastFocusedArea.value = "CATEGORY"
                viewModel.showCategoryOptions(category)
            }
        }
    }

    // Moves focus out of the sidebar and reports whether the request went through.
    val onRequestFocus: () -> Boolean = remember(this@categoryItemContent) {
        {
            // runCatching turns an exception from requestFocus into false; success here means no
            // exception was thrown.
            runCatching { contentFocusRequester.requestFocus() }.isSuccess
        }
    }

    // Decides what selecting this row does and returns whether it was handled. A locked row
    // returns false and clears the pending jump.
    val onRequestSelection: () -> Boolean = remember(
        isLocked, pendingCategoryFocusId, uiState, category, isReorderMode, isCategorySidebarExpanded,
        viewModel, channelFocusPending, lastFocusedArea, skipChannelAutoScroll, channelFocusRequesters, scope
    ) {
        {
            val currentCategory = uiState.value.selectedCategory
            when {
                isLocked -> {
                    pendingCategoryFocusId.value = null
                    false
                }

                currentCategory != null && currentCategory.id == category.id -> {
                    when {
                        // While the current category is still loading, the sidebar may collapse
                        // and the jump is kept so focus can follow once channels arrive.
                        uiState.value.isLoading -> {
                            val collapsed = collapseCategorySidebarForSelection(
                                isReorderMode,
                                uiState,
                                isCategorySidebarExpanded
                            )
                            pendingCategoryFocusId.value = category.id.takeIf { collapsed }
                            true
                        }

                        // With channels shown, focus moves into the list at once and the returned
                        // value is whether that first request worked.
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
                            // the call returns false.
                            pendingCategoryFocusId.value = null
                            false
                        }
                    }
                }

                else -> {
                    // For another category, the pending id is written before selectCategory, so it
                    // is in place when the new list arrives.
                    val collapsed = collapseCategorySidebarForSelection(
                        isReorderMode,
                        uiState,
                        isCategorySidebarExpanded
                    )
                    pendingCategoryFocusId.value = category.id.takeIf { collapsed }
                    viewModel.selectCategory(category)
                    true
                }
            }
        }
    }

    val onFocused: () -> Unit = remember(lastFocusedCategoryId, category) {
        {
            // Records this row as the last focused category.
            lastFocusedCategoryId.value = category.id
        }
    }

    val onFocusChanged: (Boolean) -> Unit = remember(category) {
        { isFocused ->
            focusedShortcutTarget.value = when {
                // A focused category becomes the colour-key target; on blur the target is cleared
                // only if it is still this category, otherwise it is kept.
                isFocused -> FocusedRemoteShortcutTarget.CategoryTarget(category)
                focusedShortcutTarget.value is FocusedRemoteShortcutTarget.CategoryTarget &&
                    (focusedShortcutTarget.value as FocusedRemoteShortcutTarget.CategoryTarget).category.id == category.id -> null
                else -> focusedShortcutTarget.value
            }
        }
    }

    // Positional arguments: the row's flags and requester first, then the click, long-click,
    // focus-request, selection and focus callbacks in CategoryItem's order.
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
