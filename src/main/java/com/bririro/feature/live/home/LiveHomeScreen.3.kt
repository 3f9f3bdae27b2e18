/*
 * Builds the live home screen as one horizontal row. The outer row's preview key handler sees each
 * key before any focused child does. Next comes the channel panel, which collapses while search is
 * open. The remaining width goes to a column holding the results header and the category content,
 * plus a preview host when the layout is wide. Almost all state arrives as State or MutableState
 * holders owned by the caller. The same holders go to the key handler, the panel and the content,
 * so a write made by any of them is read by the others on the next recomposition.
 */
package com.bririro.feature.live.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bririro.domain.model.Category
import com.bririro.feature.live.R
import kotlinx.coroutines.CoroutineScope

// Lays out the channel panel, the results header with the category content beside it,
// and the optional preview host on wide layouts.
@Composable
internal fun LiveHomeRowContent(
    dpadEnabled: Boolean,
    isPortrait: Boolean,
    focusedChannelState: State<Any?>,
    model: HomeViewModel,
    onChannelAction: (Any?, Any?, Any?, Any?, Any?) -> Unit,
    uiState: State<HomeUiState>,
    onPlayChannel: (Any?) -> Unit,
    onKeyShortcut: (Any?) -> Unit,
    onCategorySelected: (Any?) -> Unit,
    focusedChannelIndex: MutableState<Any?>,
    focusedCategoryIndex: MutableState<Any?>,
    lastKeyTime: MutableState<Any?>,
    numberInput: MutableState<Any?>,
    isWide: Boolean,
    searchVisible: MutableState<Boolean>,
    channelPaneWidth: Float,
    isPanelCompact: Boolean,
    categoryListFocused: MutableState<Any?>,
    categoryMenuOpen: MutableState<Any?>,
    categoryMenuTarget: MutableState<Any?>,
    categories: List<Category>,
    categoryGroups: Map<Any?, Any?>,
    listState: LazyListState,
    categoriesState: State<Any?>,
    searchFocusState: MutableState<Any?>,
    channelMenuOpen: MutableState<Any?>,
    channelMenuTarget: MutableState<Any?>,
    reorderMode: MutableState<Any?>,
    channelGroups: Map<Any?, Any?>,
    scope: CoroutineScope,
    renameDialogOpen: MutableState<Any?>,
    renameTarget: MutableState<Any?>,
    deleteDialogOpen: MutableState<Any?>,
    selectedCategory: Category?,
    isLocked: Boolean,
    isHighlighted: Boolean,
    isCompact: Boolean,
    clearRequested: MutableState<Boolean>,
    focusRequester: FocusRequester,
    overlayInset: Float,
    searchFieldFocused: MutableState<Any?>,
    categoryWidth: Float,
    onToggleQuickFilter: (Any?) -> Unit,
    contentInset: Float,
    favoritesState: State<Any?>,
    shortcutsMap: Map<Any?, Any?>,
    activeQuickFilter: MutableState<Any?>,
) {
    // stringResource is composable, so these labels are resolved here in composable scope and
    // passed down as plain strings.
    val searchHint = stringResource(R.string.home_search_channels)
    val categoriesLabel = stringResource(R.string.home_show_categories)
    Row(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent {
                // The Boolean returned by handleHomeKeyEvent decides where the key goes. If it
                // returns true, the key is consumed here in the preview pass. If it returns false,
                // the key continues to the focused child, such as the search field or a list item.
                handleHomeKeyEvent(
                    it,
                    dpadEnabled,
                    isPortrait,
                    onCategorySelected,
                    focusedChannelState,
                    focusedCategoryIndex,
                    model,
                    onChannelAction,
                    onPlayChannel,
                    uiState,
                    lastKeyTime,
                    onKeyShortcut,
                    numberInput,
                    focusedChannelIndex
                )
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The requester is remembered so the panel keeps the same instance across recompositions.
        // A new instance on each pass would lose any focus request already bound to the old one.
        // The panel gets this requester, while the header gets the caller's focusRequester.
        val panelFocusRequester = remember { FocusRequester() }
        val focusManager = LocalFocusManager.current
        // The panel is shown only while search is hidden, which gives its width to the results
        // area during search. It enters with a 150 ms fade while expanding and leaves with a 100
        // ms fade while shrinking. Once the exit finishes, the panel's internal composition state
        // is dropped, but the hoisted holders passed to it keep their values.
        AnimatedVisibility(
            visible = !searchVisible.value,
            enter = fadeIn(animationSpec = tween(150)) + expandHorizontally(),
            exit = fadeOut(animationSpec = tween(100)) + shrinkHorizontally()
        ) {
            HomeChannelPanel(
                channelPaneWidth = channelPaneWidth,
                isPanelCompact = isPanelCompact,
                model = model,
                focusRequester = panelFocusRequester,
                isPortrait = isPortrait,
                categoryListFocused = categoryListFocused,
                categoryMenuOpen = categoryMenuOpen,
                categoryMenuTarget = categoryMenuTarget,
                categories = categories,
                categoryGroups = categoryGroups,
                listState = listState,
                uiState = uiState,
                categoriesState = categoriesState,
                onCategorySelected = onCategorySelected,
                focusedChannelIndex = focusedChannelIndex,
                searchVisible = searchVisible,
                searchFocusState = searchFocusState,
                channelMenuOpen = channelMenuOpen,
                channelMenuTarget = channelMenuTarget,
                reorderMode = reorderMode,
                channelGroups = channelGroups,
                scope = scope,
                renameDialogOpen = renameDialogOpen,
                renameTarget = renameTarget,
                deleteDialogOpen = deleteDialogOpen,
                focusedCategoryIndex = focusedCategoryIndex
            )
        }
        // Categories / Grid Area
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.spacedBy(if (isWide) 12.dp else 0.dp),
            verticalAlignment = Alignment.Top
        ) {
            // On wide layouts this column and the preview host split the width that remains after
            // the 12 dp gap. Their weights are 1.08 and 0.92, which sum to 2, so the column gets
            // 1.08 / 2 = 54% and the preview gets 46%. On narrow layouts the column's weight of 1
            // is the only one, so it fills the whole area.
            Column(
                modifier = Modifier
                    .weight(if (isWide) 1.08f else 1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title falls back in order. It uses the selected category's name if there is
                // one, else the locked label when isLocked is true, else the all-channels label.
                // Note that it reads the selectedCategory parameter, whereas the Crossfade below
                // reads uiState's selectedCategory.
                val title = selectedCategory?.name ?: when {
                    isLocked -> stringResource(R.string.home_locked_short)
                    else -> stringResource(R.string.home_all_channels)
                }
                // The subtitle and the first chip are the same count string. For example, 42
                // filtered channels fill the format with 42 in both places.
                val subtitle = stringResource(R.string.live_channel_results, uiState.value.filteredChannels.size)
                val chips = buildList {
                    add(stringResource(R.string.live_channel_results, uiState.value.filteredChannels.size))
                    // The last-group chip is added only when lastVisitedCategory and its name are
                    // both non-null. That leaves the chips list with one entry or two.
                    uiState.value.lastVisitedCategory?.name?.let {
                        add(stringResource(R.string.label_colon_value_format, stringResource(R.string.live_shell_last_group), it))
                    }
                }
                // Reading uiState.value in this scope makes the header recompose on every uiState
                // change. onClear only sets clearRequested to true and does nothing else here.
                // Query edits go straight to model.onSearchQueryChange. The search toggle updates
                // searchVisible, searchFocusState and searchFieldFocused together through
                // toggleSearchVisible.
                LiveChannelResultsHeader(
                    title = title,
                    subtitle = subtitle,
                    chips = chips,
                    isHighlighted = isHighlighted,
                    isCompact = isCompact,
                    multiviewChannelCount = uiState.value.multiviewChannelCount,
                    multiviewSlotCapacity = uiState.value.multiviewSlotCapacity,
                    onClear = { clearRequested.value = true },
                    query = uiState.value.channelSearchQuery,
                    onQueryChange = model::onSearchQueryChange,
                    searchHint = searchHint,
                    focusRequester = focusRequester,
                    overlayInset = overlayInset,
                    isPortrait = isPortrait,
                    searchActive = searchVisible.value,
                    onSearchActive = { toggleSearchVisible(searchVisible, searchFocusState, searchFieldFocused) },
                    categoriesLabel = categoriesLabel
                )
                // When uiState's selectedCategory changes, the outgoing and incoming content are
                // drawn together and cross-fade over 200 ms. Each copy gets its own selectedGroup
                // value, so the old category keeps rendering while it fades out. The label only
                // names the transition for tooling.
                Crossfade(
                    targetState = uiState.value.selectedCategory,
                    animationSpec = tween(200),
                    label = "category_content_transition"
                ) { selectedGroup ->
                    HomeCategoryContent(
                        isPortrait = isPortrait,
                        isLocked = isLocked,
                        uiState = uiState,
                        channelGroups = channelGroups,
                        isHighlighted = isHighlighted,
                        categoryWidth = categoryWidth,
                        model = model,
                        channelMenuTarget = channelMenuTarget,
                        onToggleQuickFilter = onToggleQuickFilter,
                        focusedChannelIndex = focusedChannelIndex,
                        isWide = isWide,
                        onChannelAction = onChannelAction,
                        onPlayChannel = onPlayChannel,
                        channelMenuOpen = channelMenuOpen,
                        contentInset = contentInset,
                        favoritesState = favoritesState,
                        shortcutsMap = shortcutsMap,
                        focusedCategoryIndex = focusedCategoryIndex,
                        activeQuickFilter = activeQuickFilter,
                        selectedGroup = selectedGroup
                    )
                }
            }
            // The preview host exists only on wide layouts. It gets the same filteredChannels list
            // whose size the header shows, so the preview and the count always come from one
            // source.
            if (isWide) {
                HomePreviewHost(
                    viewModel = model,
                    channels = uiState.value.filteredChannels,
                    modifier = Modifier
                        .weight(0.92f)
                        .fillMaxHeight()
                )
            }
        }
    }
}
