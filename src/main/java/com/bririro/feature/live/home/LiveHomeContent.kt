/*
 * Builds the live TV home body as one row: an optional category sidebar, a channel column with
 * search and paging, and either a reorder panel or, on wide screens, a preview pane. Channel and
 * category choices pass through parental locks first, and a locked choice becomes a pending unlock
 * plus a PIN dialog request to the screen. Local mutable states act as outboxes: a child or the
 * key handler writes them, and a LaunchedEffect forwards the value to a screen callback and clears
 * it. Focus is tracked by channel id in FocusRequester maps, so it can be restored after returning
 * from the player and moved to the first channel on entry or after a category jump. LiveHomeRow is
 * a reusable focusable row that reports clicks, menu presses and focus.
 */
package com.bririro.feature.live.home

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.OutlinedTextField
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.OutlinedButton
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.RemoteShortcutPreferences
import com.bririro.feature.live.R
import com.bririro.feature.live.epg.PREVIEW_FOCUS_DELAY_MS
import com.bririro.feature.live.presentation.components.LiveReorderTopBar
import com.bririro.feature.live.presentation.home.HomeUiState
import com.bririro.feature.live.presentation.home.isLiveHomeCategoryLocked
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * The live home's body: the category sidebar (category search, hidden lists, the categories) and
 * the selected category's channels (channel search, paging). OK plays a channel and MENU (or a long
 * press) opens its dialog; on a category it opens the category's options. A locked category or
 * channel asks for the PIN through the dialogs host's PIN dialog first.
 */
@Composable
internal fun ColumnScope.liveHomeContent(
    isChannelReorderMode: Boolean,
    viewModel: HomeViewModel,
    uiState: HomeUiState,
    categoryPaneWidth: Dp,
    providerNamesById: Map<Long, String>,
    onChannelClick: (Channel, Category?, LegacyProvider?, Long?, Long?) -> Unit,
    onNavigate: (String) -> Unit,
    providerForChannel: (Channel) -> LegacyProvider?,
    searchBarWidth: Dp,
    channelListSpacing: Dp,
    channelRowHeight: Dp,
    isArmed: Boolean,
    showLiveSourceSwitcher: Boolean,
    isProMode: Boolean,
    isStandardMode: Boolean,
    scope: CoroutineScope,
    pendingUnlockCategory: Category?,
    pendingUnlockChannel: Channel?,
    pendingLockToggleCategory: Category?,
    showSplitManagerDialog: Boolean,
    showPinDialog: Boolean,
    onPendingUnlockCategoryChange: (Category?) -> Unit,
    onPendingUnlockChannelChange: (Channel?) -> Unit,
    onPendingLockToggleCategoryChange: (Category?) -> Unit,
    onShowSplitManagerDialogChange: (Boolean) -> Unit,
    onShowPinDialogChange: (Boolean) -> Unit,
    onPendingSplitPlannerChannelChange: (Channel?) -> Unit,
    onShowAddQuickFilterDialogChange: (Boolean) -> Unit,
    remoteShortcutPreferences: RemoteShortcutPreferences,
    currentTimeMs: Long,
    isDialogOpen: Boolean,
    isCategorySidebarHidden: Boolean,
    onCategorySidebarHiddenChange: (Boolean) -> Unit,
    pendingCategoryContentJumpCategoryId: Long?,
    onPendingCategoryContentJumpChange: (Long?) -> Unit,
    sidebarRevealNonce: Int,
    revealCategorySidebar: () -> Unit,
    showAddQuickFilterDialog: Boolean,
    pendingSplitPlannerChannel: Channel?,
    onShowHiddenCategoriesDialogChange: (Boolean) -> Unit,
    onShowHiddenChannelsDialogChange: (Boolean) -> Unit,
    hiddenChannels: List<Channel>
) {
    // Shared by the sidebar selection, the remote key handler and the sidebar focus list, so every
    // path judges category locks by the same parental level and unlocked-id set.
    val isLocked: (Category) -> Boolean = { category ->
        isLiveHomeCategoryLocked(category, uiState.parentalControlLevel, uiState.unlockedCategoryIds)
    }
    val focusManager = LocalFocusManager.current
    // Bound only to the row at index 0 below, so DPAD down from the search field has a fixed
    // target no matter which channels are loaded.
    val firstChannelFocus = remember { FocusRequester() }
    // Returns true for every DPAD_DOWN event, both press and release, so the default focus search
    // never also moves focus. The request is made only on press. runCatching swallows the
    // IllegalStateException Compose throws when the requester is not attached yet, for example
    // while the list is loading or empty, and focus then stays in the field.
    val downToChannels = Modifier.onPreviewKeyEvent { event ->
        val isDown = event.nativeKeyEvent.keyCode == AndroidKeyEvent.KEYCODE_DPAD_DOWN
        if (isDown && event.nativeKeyEvent.action == AndroidKeyEvent.ACTION_DOWN) runCatching { firstChannelFocus.requestFocus() }
        isDown
    }
    val selectedCategory = uiState.selectedCategory
    // False when no category is selected. It hides the options button and makes the content host
    // show the locked label instead of the list.
    val selectedLocked = selectedCategory != null && isLocked(selectedCategory)
    if (isChannelReorderMode) {
        // The bar's title falls back from the category being reordered, to the selected category,
        // to the literal "Channels".
        LiveReorderTopBar(
            categoryName = uiState.reorderCategory?.name ?: selectedCategory?.name ?: "Channels",
            onSave = viewModel::saveChannelReorder,
            onCancel = ExitChannelReorderModeReference(viewModel),
            title = stringResource(R.string.live_reorder_subtitle),
            statusLabel = { categoryName -> stringResource(R.string.label_reordering, categoryName) },
            cancelLabel = stringResource(R.string.action_cancel),
            saveLabel = stringResource(R.string.action_save_order)
        )
    }
    // Holders from rememberUpdatedState always read the newest value. Long-running effects and the
    // key handler, which are built once, use them so they do not act on a stale list or state.
    val uiStateHolder = rememberUpdatedState(uiState)
    val hiddenChannelsHolder = rememberUpdatedState(hiddenChannels)
    // The row under focus for remote shortcuts. Rows write it, the key handler reads it, and it is
    // provided to descendants at the CompositionLocal below.
    val shortcutTarget = remember { mutableStateOf<FocusedRemoteShortcutTarget?>(null) }
    val shortcutPreferences = rememberUpdatedState(remoteShortcutPreferences)
    // The sidebar raises these flags; the screen's dialogs open from them.
    val addQuickFilterRequest = remember { mutableStateOf(false) }
    val hiddenChannelsRequest = remember { mutableStateOf(false) }
    val hiddenCategoriesRequest = remember { mutableStateOf(false) }
    // Keyed on all three flags. Each change forwards the flags that are true and then resets all
    // three to false. The reset relaunches the effect once more with nothing to forward. Because
    // each flag returns to false, raising it again later fires again.
    LaunchedEffect(addQuickFilterRequest.value, hiddenChannelsRequest.value, hiddenCategoriesRequest.value) {
        if (addQuickFilterRequest.value) onShowAddQuickFilterDialogChange(true)
        if (hiddenChannelsRequest.value) onShowHiddenChannelsDialogChange(true)
        if (hiddenCategoriesRequest.value) onShowHiddenCategoriesDialogChange(true)
        addQuickFilterRequest.value = false
        hiddenChannelsRequest.value = false
        hiddenCategoriesRequest.value = false
    }
    val unused = remember { mutableStateOf(false) }
    // The channel rows' shared state: the previewed channel, the menu flag and the handoff.
    val preview by viewModel.previewUiState.collectAsStateWithLifecycle()
    // At 900dp and wider, for example 960dp, the preview pane is shown and the channel column
    // takes weight 1.08. Below that, the column fills the row alone.
    val isWide = LocalConfiguration.current.screenWidthDp >= 900
    val nowTick = rememberUpdatedState(currentTimeMs)
    // The channel last focused outlives the player on top, so focus can come back to it.
    val focusedChannelId = rememberSaveable { mutableStateOf<Long?>(null) }
    // A channel of a locked category (All channels, search) asks for the PIN, as its category does.
    val isChannelLocked: (Channel) -> Boolean = { channel ->
        (channel.isAdult || channel.isUserProtected) && uiState.parentalControlLevel in 1..2 && channel.categoryId !in uiState.unlockedCategoryIds
    }
    // The pane follows focus once it rests on a channel, as the guide's does; locked channels are not previewed.
    LaunchedEffect(focusedChannelId.value) {
        // Looks the id up in the latest filtered list. A null id, or a channel no longer in the
        // list, ends the effect.
        val channel = uiStateHolder.value.filteredChannels.firstOrNull { it.id == focusedChannelId.value } ?: return@LaunchedEffect
        // Focusing another channel changes the key and cancels this delay. Only a channel that
        // focus rests on for PREVIEW_FOCUS_DELAY_MS is previewed.
        delay(PREVIEW_FOCUS_DELAY_MS)
        if (isWide && !isChannelLocked(channel)) viewModel.previewChannel(channel)
    }
    // These states are passed to every ChannelRowItem, so all rows share one handoff flag, one
    // dialog source, one previewing channel, one menu flag and one dialog channel.
    val handoffPending = remember { mutableStateOf(false) }
    val dialogSourceType = remember { mutableStateOf<String?>(null) }
    val previewingChannel = remember { mutableStateOf<Channel?>(null) }
    val dialogChannel = remember { mutableStateOf<Channel?>(null) }
    val showChannelMenu = remember { mutableStateOf(false) }
    // When the view model closes its dialog, the local menu flag is cleared so no row keeps the
    // menu open.
    LaunchedEffect(uiState.showDialog) { if (!uiState.showDialog) showChannelMenu.value = false }
    // Used as the key filter of the outer Row. The three inline states below are outboxes: the
    // handler writes a channel, a category or true, and the matching effect forwards it to the
    // screen callback and then resets it to null or false.
    val remoteKeys = LiveHomeRemoteKeyHandler(
        hasOverlay = isDialogOpen,
        isReorderMode = isChannelReorderMode,
        isCategoryLocked = isLocked,
        remoteShortcutPreferences = shortcutPreferences,
        focusedRemoteShortcutTarget = shortcutTarget,
        viewModel = viewModel,
        onChannelClick = onChannelClick,
        resolveProviderForChannel = providerForChannel,
        uiState = uiStateHolder,
        pendingSplitPlannerChannel = remember { mutableStateOf<Channel?>(null) }.also { planned ->
            LaunchedEffect(planned.value) { planned.value?.let { onPendingSplitPlannerChannelChange(it); planned.value = null } }
        },
        onNavigate = onNavigate,
        pendingLockToggleCategory = remember { mutableStateOf<Category?>(null) }.also { toggle ->
            LaunchedEffect(toggle.value) { toggle.value?.let { onPendingLockToggleCategoryChange(it); toggle.value = null } }
        },
        showPinDialog = remember { mutableStateOf(false) }.also { pin ->
            LaunchedEffect(pin.value) { if (pin.value) { onShowPinDialogChange(true); pin.value = false } }
        }
    )
    // Both maps are keyed by id and filled during composition. Sidebar focus, category jumps and
    // focus restore look requesters up in them.
    val categoryFocusRequesters = remember { mutableMapOf<Long, FocusRequester>() }
    val categoryListState = rememberLazyListState()
    val channelFocusRequesters = remember { mutableMapOf<Long, FocusRequester>() }
    // Run again whenever the category or channel list changes, with the map and the newest state.
    LaunchedEffect(uiState.categories) { retainCategoryFocusRequesters(categoryFocusRequesters, uiStateHolder) }
    LaunchedEffect(uiState.filteredChannels) { retainChannelFocusRequesters(channelFocusRequesters, uiStateHolder) }
    // A revealed sidebar takes focus back on the selected category (else the first unlocked one).
    FocusCategorySidebar(
        uiState.categories.filterNot(isLocked), uiState.categories, categoryListState, mutableStateOf(sidebarRevealNonce),
        mutableStateOf(isCategorySidebarHidden), mutableStateOf(uiState.selectedCategory?.id), categoryFocusRequesters
    )
    // A category chosen in the sidebar hands focus to its first channel once they are loaded.
    val pendingCategoryJump = remember { mutableStateOf(pendingCategoryContentJumpCategoryId) }
    // Copies the screen's pending jump into the local state. The effect below reports local
    // writes, from the sidebar or from HandlePendingCategoryJump, back to the screen, keeping both
    // sides equal.
    LaunchedEffect(pendingCategoryContentJumpCategoryId) { pendingCategoryJump.value = pendingCategoryContentJumpCategoryId }
    LaunchedEffect(pendingCategoryJump.value) { onPendingCategoryContentJumpChange(pendingCategoryJump.value) }
    // The sidebar hides itself (auto-hide) when a category is chosen in it.
    val sidebarHidden = remember { mutableStateOf(isCategorySidebarHidden) }
    // The same two-way bridge as the category jump: the screen's flag flows in, and sidebar writes
    // (auto-hide) flow back out.
    LaunchedEffect(isCategorySidebarHidden) { sidebarHidden.value = isCategorySidebarHidden }
    LaunchedEffect(sidebarHidden.value) { onCategorySidebarHiddenChange(sidebarHidden.value) }
    // Receives the shared jump state, the state holder, the coroutine scope and the channel
    // requesters, together with three null states and a zero counter of its own.
    HandlePendingCategoryJump(
        pendingCategoryJump, uiStateHolder, scope, remember { mutableStateOf(null) }, remember { mutableStateOf(null) },
        remember { mutableStateOf(null) }, remember { mutableStateOf(0) }, channelFocusRequesters
    )
    // Restore bookkeeping: which target is preferred, which target is waiting, and a counter.
    // Incrementing the counter reruns the CHANNEL restore effect below.
    val preferredRestoreTarget = remember { mutableStateOf<String?>(null) }
    val pendingRestoreTarget = remember { mutableStateOf<FocusRestoreTarget?>(null) }
    val focusRestoreNonce = remember { mutableStateOf(0) }
    // A route that names a category (live_tv?categoryId=…) focuses its first channel once loaded.
    LaunchedEffect(uiState.shouldAutoFocusFirstChannelOnEntry, uiState.isLoading, uiState.filteredChannels.firstOrNull()?.id) {
        focusFirstChannelOnEntry(
            isDialogOpen, isChannelReorderMode, viewModel, uiStateHolder, focusedChannelId, preferredRestoreTarget,
            pendingRestoreTarget, focusRestoreNonce
        )
    }
    // Back from the player (or another screen), focus returns to the channel that had it.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time this content enters composition. Restore is
        // tried only when a saved channel id came back.
        if (focusedChannelId.value == null) return@LaunchedEffect
        restoreFocusTarget(
            isChannelReorderMode, uiState.categories.filterNot(isLocked), uiStateHolder, mutableStateOf(showPinDialog),
            mutableStateOf(showAddQuickFilterDialog), mutableStateOf(showSplitManagerDialog), mutableStateOf(pendingSplitPlannerChannel),
            focusedChannelId, mutableStateOf(null), preferredRestoreTarget, mutableStateOf(isCategorySidebarHidden),
            pendingRestoreTarget, focusRestoreNonce
        )
    }
    // Runs each time the counter changes, and acts only when the pending target is CHANNEL.
    LaunchedEffect(focusRestoreNonce.value) {
        if (pendingRestoreTarget.value == FocusRestoreTarget.CHANNEL) {
            // Waits one frame so newly composed rows have attached their requesters before focus
            // is requested.
            withFrameNanos { }
            // The pending target is cleared only after a successful request. On failure it stays
            // CHANNEL, and a later counter bump retries.
            if (requestChannelFocus(channelFocusRequesters, focusedChannelId.value)) pendingRestoreTarget.value = null
        }
    }
    CompositionLocalProvider(LocalFocusedRemoteShortcutTarget provides shortcutTarget) {
    Row(
        modifier = Modifier.fillMaxSize().padding(12.dp).onPreviewKeyEvent(remoteKeys),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        AnimatedVisibility(visible = !isCategorySidebarHidden) {
            // The sidebar receives the three request flags raised above, the auto-hide state and
            // the shared jump state. Its category choice is handled by the lambda below.
            LiveCategorySidebarContent(
                categoryPaneWidth,
                uiState.isCategoriesLoading,
                viewModel,
                remember { FocusRequester() },
                !isChannelReorderMode,
                addQuickFilterRequest,
                hiddenChannelsRequest,
                hiddenCategoriesRequest,
                uiState.categories,
                categoryFocusRequesters,
                categoryListState,
                uiStateHolder,
                hiddenChannelsHolder,
                { category ->
                    if (isLocked(category)) {
                        // A locked category is only recorded as waiting for unlock, and the PIN
                        // dialog is requested. It is neither selected nor jumped to until the PIN
                        // succeeds.
                        onPendingUnlockCategoryChange(category)
                        onShowPinDialogChange(true)
                    } else {
                        // The jump is set before selecting, so the first channel takes focus as
                        // soon as the new list loads.
                        pendingCategoryJump.value = category.id
                        viewModel.selectCategory(category)
                    }
                },
                sidebarHidden, unused, unused, unused, unused, unused,
                channelFocusRequesters,
                scope,
                pendingCategoryJump, unused, unused, unused
            )
        }
        // In wide mode the weights 1.08 here and 0.92 for the preview pane split the row roughly
        // evenly, with the channel column slightly larger.
        Column(modifier = Modifier.weight(if (isWide) 1.08f else 1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(channelListSpacing)) {
            // Beside the preview pane the buttons go under the search field rather than squeezed beside it.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = uiState.channelSearchQuery,
                    onValueChange = UpdateChannelSearchQueryReference(viewModel),
                    modifier = Modifier.width(searchBarWidth).then(downToChannels),
                    singleLine = true,
                    label = { Text(stringResource(R.string.home_search_channels)) }
                )
                // Shown only when a category is selected, it is not locked, and reordering is off.
                selectedCategory?.takeUnless { selectedLocked || isChannelReorderMode }?.let { category ->
                    OutlinedButton(onClick = { viewModel.showCategoryOptions(category) }) {
                        Text(stringResource(R.string.live_category_options))
                    }
                }
                OutlinedButton(onClick = { onNavigate("epg") }) { Text(stringResource(R.string.epg_title)) }
                // Once a channel is queued for multiview, the launcher shows the slots in use and opens the planner.
                if (isArmed) {
                    // Receives the queued count and the slot capacity, and opens the split manager
                    // through the screen callback.
                    CompactSplitLauncherButton(uiState.multiviewChannelCount, uiState.multiviewSlotCapacity, { onShowSplitManagerDialogChange(true) })
                }
            }
            LiveChannelContentHost(
                isLoading = uiState.isLoading,
                message = null,
                hasChannels = uiState.filteredChannels.isNotEmpty() && !selectedLocked,
                isLocked = selectedLocked,
                loadingLabel = stringResource(R.string.home_loading_channels),
                lockedLabel = stringResource(R.string.home_locked_short),
                noChannelsLabel = stringResource(R.string.home_no_channels_found),
                noChannelsSubtitle = stringResource(R.string.home_no_channels_found_subtitle),
                detail = when (selectedCategory?.id) {
                    -999L -> stringResource(R.string.home_add_favorites_hint)
                    -998L -> stringResource(R.string.home_recent_channels_hint)
                    else -> null
                }
            ) {
                val listState = rememberLazyListState()
                // The next page loads once the last rows come into view.
                val nearEnd by remember {
                    // With 40 items and last visible index 35, 35 >= 40 - 5 is true. An empty list
                    // reads as 0 >= -5, which is also true, so hasMoreChannels alone decides
                    // whether to load. derivedStateOf recomposes only when the boolean flips.
                    derivedStateOf { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= listState.layoutInfo.totalItemsCount - 5 }
                }
                // Keyed on the list size as well. If a loaded page still leaves the end in view,
                // the effect runs again and requests another page.
                LaunchedEffect(nearEnd, uiState.filteredChannels.size) {
                    if (nearEnd && uiState.hasMoreChannels) viewModel.loadMoreChannels()
                }
                LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(channelListSpacing)) {
                    // Keying by channel id ties each row's remembered requester to its channel
                    // across paging. LazyColumn throws on duplicate keys, so channel ids in the
                    // list must be unique.
                    itemsIndexed(uiState.filteredChannels, key = { _, channel -> channel.id }) { index, channel ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Box(modifier = Modifier.weight(1f)) {
                                ChannelRowItem(
                                    channel = channel,
                                    channelFocusRequester = (if (index == 0) firstChannelFocus else remember { FocusRequester() })
                                        .also { channelFocusRequesters[channel.id] = it },
                                    isSelected = preview.channel?.id == channel.id,
                                    isChannelCurrentOrCatchUpPlaying = { false },
                                    focusedChannelId = focusedChannelId,
                                    isPhoneLayout = false,
                                    uiState = uiStateHolder,
                                    handoffPending = handoffPending,
                                    contentSurfaceIsLive = isWide && !isChannelLocked(channel),
                                    viewModel = viewModel,
                                    onPlayCatchUpProgram = { played, category, _, profileId, sourceProviderId ->
                                        if (isChannelLocked(played)) {
                                            // The same PIN gate as for categories. The channel is
                                            // recorded as waiting, and playback happens only after
                                            // unlock.
                                            onPendingUnlockChannelChange(played)
                                            onShowPinDialogChange(true)
                                        } else {
                                            // An unlocked channel plays with its provider resolved
                                            // by providerForChannel, along with the category,
                                            // profile and source ids the row passed.
                                            onChannelClick(played, category, providerForChannel(played), profileId, sourceProviderId)
                                        }
                                    },
                                    onChannelActivated = { null },
                                    dialogSourceType = dialogSourceType,
                                    rowHeight = channelRowHeight,
                                    epgNowTickMillis = nowTick,
                                    providerNames = providerNamesById,
                                    focusedRemoteShortcutTarget = shortcutTarget,
                                    previewingChannel = previewingChannel,
                                    showChannelMenu = showChannelMenu,
                                    dialogChannel = dialogChannel
                                )
                            }
                        }
                    }
                }
            }
        }
        // Reorder mode takes the preview pane's slot, so the two never appear together.
        if (isChannelReorderMode) {
            // The reorder panel: OK grabs a channel, up and down then move it; Save stores the order.
            ReorderSidePanel(
                channels = uiState.filteredChannels,
                onMoveUp = MoveChannelUpReference(viewModel),
                onMoveDown = MoveChannelDownReference(viewModel),
                onSave = viewModel::saveChannelReorder,
                onCancel = ExitChannelReorderModeReference(viewModel)
            )
        } else if (isWide) {
            // The preview pane plays the channel chosen once; choosing it again opens it fullscreen.
            HomePreviewHost(
                viewModel = viewModel,
                channels = uiState.filteredChannels,
                modifier = Modifier.weight(0.92f).fillMaxHeight()
            )
        }
    }
    }
}

/**
 * Renders one focusable TV row: OK calls onClick, and either a long press or the MENU key calls
 * onMenu. MENU events are consumed on both press and release, but onMenu runs only on release, so
 * one press opens the menu exactly once. onFocused fires each time the row gains focus. The
 * default requester is remembered per row. A caller can pass a shared one to focus the row from
 * outside.
 */
@Composable
internal fun LiveHomeRow(
    title: String,
    subtitle: String?,
    isSelected: Boolean,
    height: Dp,
    onClick: () -> Unit,
    onMenu: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester = remember { FocusRequester() },
    onFocused: () -> Unit = {}
) {
    Surface(
        onClick = onClick,
        onLongClick = onMenu,
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .focusRequester(focusRequester)
            .onFocusChanged { if (it.isFocused) onFocused() }
            .onPreviewKeyEvent { event ->
                val isMenu = event.nativeKeyEvent.keyCode == AndroidKeyEvent.KEYCODE_MENU
                // Acting on release also keeps the release from reaching a dialog that the press
                // might have opened.
                if (isMenu && event.nativeKeyEvent.action == AndroidKeyEvent.ACTION_UP) onMenu()
                isMenu
            }
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
            // A selected row is marked only by a bullet prefix on its title. The title stays on
            // one line and ends in an ellipsis when too long.
            Text(
                text = if (isSelected) "• $title" else title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge
            )
            // A null subtitle drops the second line entirely, leaving the title alone in the row.
            subtitle?.let {
                Text(it, maxLines = 1, overflow = TextOverflow.Ellipsis, color = onSurfaceDim, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
