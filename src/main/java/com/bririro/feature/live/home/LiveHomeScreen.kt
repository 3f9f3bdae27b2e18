package com.bririro.feature.live.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.LiveTvChannelMode
import com.bririro.feature.live.R
import com.bririro.feature.live.api.LiveAddToGroupDialogRequest
import com.bririro.feature.live.presentation.components.LiveChannelProgressTicker
import com.bririro.feature.live.presentation.home.liveHomeLayoutMetrics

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
    val renderUiState by viewModel.uiState.collectAsStateWithLifecycle()
    val renderShortcutPreferences by viewModel.remoteShortcutPreferences.collectAsStateWithLifecycle()
    // Shared ticker with the current time for the channel progress display.
    val renderCurrentTimeMs by
        LiveChannelProgressTicker.nowMs.collectAsStateWithLifecycle()
    // Rebuilt only when the provider list changes. Duplicate ids keep the last name.
    val providerNamesById = remember(renderUiState.allProviders) {
        renderUiState.allProviders.associate { it.id to it.name }
    }
    // Falls back to the active provider when the channel's provider id is not in allProviders, so
    // the result is null only when there is no active provider either.
    val providerForChannel: (Channel) -> LegacyProvider? = remember(renderUiState.allProviders, renderUiState.provider) {
        { channel ->
            renderUiState.allProviders.firstOrNull { provider -> provider.id == channel.providerId }
                ?: renderUiState.provider
        }
    }
    // The switcher needs both the setting and at least one option, so an empty option list hides
    // it.
    val showLiveSourceSwitcher = renderUiState.showLiveSourceSwitcher && renderUiState.liveSourceOptions.isNotEmpty()
    val isChannelReorderMode = renderUiState.isChannelReorderMode
    val isProMode = renderUiState.liveTvChannelMode == LiveTvChannelMode.PRO
    // True for every mode except COMFORTABLE, so PRO mode also counts as standard here.
    val isStandardMode = renderUiState.liveTvChannelMode != LiveTvChannelMode.COMFORTABLE
    val isTelevision = rememberIsTelevisionDevice()
    // Widths follow the current configuration, so they update on rotation or resize.
    val configuration = LocalConfiguration.current
    // Metrics depend on screen width, device type and channel mode, so a rotation or mode change
    // recomputes all four values below.
    val layoutMetrics = liveHomeLayoutMetrics(
        configuration.screenWidthDp,
        isTelevision,
        renderUiState.liveTvChannelMode
    )
    val categoryPaneWidth = layoutMetrics.sidebarWidth
    val searchBarWidth = layoutMetrics.channelSearchWidth
    val channelRowHeight = layoutMetrics.channelRowHeight
    val channelListSpacing = layoutMetrics.channelListSpacing
    val snackbarHostState = remember { SnackbarHostState() }
    // Armed once at least one channel is queued for multiview.
    val isArmed = renderUiState.multiviewChannelCount > 0
    var showMultiViewGroupPicker by rememberSaveable { mutableStateOf(false) }
    // Held with remember, not rememberSaveable, so after recreation this is null even though the
    // saved picker and dialog flags survive.
    var multiViewGroupChannel by remember { mutableStateOf<Channel?>(null) }
    var showAddToGroupDialog by rememberSaveable { mutableStateOf(false) }
    var showHiddenCategoriesDialog by rememberSaveable { mutableStateOf(false) }
    var showHiddenChannelsDialog by rememberSaveable { mutableStateOf(false) }
    var isCategorySidebarHidden by rememberSaveable { mutableStateOf(false) }
    // Only the change matters to consumers. It starts again from 0 after recreation because it is
    // not saved.
    var sidebarRevealNonce by remember { mutableStateOf(0) }
    var pendingCategoryContentJumpCategoryId by rememberSaveable { mutableStateOf<Long?>(null) }
    var isMultiViewMode by rememberSaveable { mutableStateOf(false) }
    var searchQuery by rememberSaveable { mutableStateOf<String?>(null) }
    var optionsCategory by remember { mutableStateOf<Category?>(null) }
    var optionsChannel by remember { mutableStateOf<Channel?>(null) }
    var groupOptionsCategory by remember { mutableStateOf<Category?>(null) }
    val scope = rememberCoroutineScope()

    // Shows the category sidebar again and bumps the nonce so the sidebar can react to the reveal.
    fun revealCategorySidebar() {
        isCategorySidebarHidden = false
        // A pending content jump is dropped on reveal, so focus stays with the sidebar.
        pendingCategoryContentJumpCategoryId = null
        sidebarRevealNonce += 1
    }

    LaunchedEffect(initialCategoryId) {
        viewModel.setPreferredInitialCategory(initialCategoryId)
    }
    // Keyed on the message itself. showSnackbar suspends until the snackbar is dismissed, and only
    // then is the message marked shown. A new message cancels the pending one and restarts the
    // effect.
    LaunchedEffect(renderUiState.userMessage) {
        renderUiState.userMessage?.let { message ->
            snackbarHostState.showSnackbar(message)
            viewModel.userMessageShown()
        }
    }
    // Clears the preview when the screen is stopped, for example when the app goes to the
    // background, while it is still composed.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) {
        viewModel.clearPreview()
    }
    // Also clears the preview when the screen leaves composition, which ON_STOP alone does not
    // cover.
    DisposableEffect(viewModel) {
        onDispose {
            viewModel.clearPreview()
        }
    }

    val isNoDialogOpen = !isMultiViewMode &&
        !showMultiViewGroupPicker && multiViewGroupChannel == null &&
        !showAddToGroupDialog && !showHiddenCategoriesDialog && !showHiddenChannelsDialog &&
        !renderUiState.showDialog &&
        !renderUiState.showDeleteGroupDialog &&
        !renderUiState.showRenameGroupDialog &&
        renderUiState.selectedCategoryForOptions == null && !isChannelReorderMode
    // Back closes the open dialogs and pickers first.
    BackHandler(enabled = !isNoDialogOpen) {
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
    // Runs only when nothing else is open, so Back reveals a hidden sidebar before it can leave
    // the screen.
    BackHandler(enabled = isCategorySidebarHidden && isNoDialogOpen) {
        revealCategorySidebar()
    }
    // Reveals the hidden category sidebar once the auto-hide setting is turned off.
    val globalAutoHideCategories = renderUiState.liveTvAutoHideCategories
    // Also runs on first composition, so a sidebar restored as hidden is revealed if auto-hide is
    // already off.
    LaunchedEffect(globalAutoHideCategories) {
        if (!renderUiState.liveTvAutoHideCategories) {
            if (isCategorySidebarHidden) {
                revealCategorySidebar()
            }
        }
    }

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

    // Keyed on emptiness, so it runs when the last hidden category is unhidden and closes the
    // dialog instead of showing an empty list.
    LaunchedEffect(renderUiState.hiddenLiveCategories.isEmpty()) {
        if (showHiddenCategoriesDialog && renderUiState.hiddenLiveCategories.isEmpty()) {
            showHiddenCategoriesDialog = false
        }
    }
    if (showHiddenCategoriesDialog) {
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
                // Closes the dialog right away instead of waiting for the list-empty effect.
                viewModel.unhideAllLiveCategories()
                showHiddenCategoriesDialog = false
            },
            { showHiddenCategoriesDialog = false }
        )
    }

    val hiddenChannels by viewModel.hiddenChannelsLiveTv.collectAsStateWithLifecycle()
    // Same rule as for hidden categories: the dialog closes once no hidden channels remain.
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
                viewModel.unhideAllChannels()
                showHiddenChannelsDialog = false
            },
            { showHiddenChannelsDialog = false }
        )
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        scaffold(
            currentRoute,
            stringResource(R.string.nav_live_tv),
            renderUiState.activeLiveSourceTitle.ifBlank { renderUiState.provider?.name },
        ) {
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
        // Placed after the scaffold inside the Box so it draws above the content, centered 16dp
        // above the bottom edge.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp)
        )
    }
}
