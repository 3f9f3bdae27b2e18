package com.bririro.feature.live.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.feature.live.R
import kotlinx.coroutines.CoroutineScope

// Category sidebar: header with source, search and quick filters, followed by the category list.
@Composable
private fun AnimatedVisibilityScope.LiveCategorySidebarContent(
    sidebarWidth: Dp,
    categoriesLoading: Boolean,
    model: HomeViewModel,
    requester: FocusRequester,
    quickFiltersEnabled: Boolean,
    quickFiltersDialog: MutableState<Boolean>,
    channelsDialog: MutableState<Boolean>,
    searchDialog: MutableState<Boolean>,
    categories: List<Category>,
    channelCounts: Map<String, Int>,
    listState: LazyListState,
    uiState: State<HomeUiState>,
    hiddenChannels: State<List<Channel>>,
    onCategorySelected: (Category) -> Unit,
    rowExpanded: MutableState<Boolean>,
    scrollToTop: MutableState<Boolean>,
    channelsExpanded: MutableState<Boolean>,
    categoryFocus: MutableState<Boolean>,
    selectedIndex: MutableState<Boolean>,
    lastSelected: MutableState<Boolean>,
    favoriteIds: Map<String, Boolean>,
    scope: CoroutineScope,
    lastCategoryIndex: MutableState<Boolean>,
    lastCategoryChannelId: MutableState<Boolean>,
    categoryListVisible: MutableState<Boolean>,
    hoveredCategoryId: MutableState<Boolean>
) {
    // focusGroup groups the header and the category list, so focus moving in and out of the
    // sidebar treats them as one unit. The translucent rounded background spans the full sidebar
    // height.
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
        // A bound method reference makes a new object on every evaluation. Keying remember on
        // model keeps the callback stable and swaps it only when the view model instance changes.
        val localOnCategorySearchChanged = remember(model) { model::onCategorySearchChanged }
        val localCategorySearchQuery = homeUiState(uiState).categorySearchQuery
        val localOnClearCategoryQuery = remember(model) { model::clearCategoryQuery }
        val localCategorySearchPlaceholder = stringResource(R.string.home_search_categories)
        val localEnabled = quickFiltersEnabled
        val localQuickFilterVisibilityMode = homeUiState(uiState).liveTvQuickFilterVisibilityMode
        val localSavedCategoryFilters = homeUiState(uiState).savedCategoryFilters
        val localActiveCategoryFilter = homeUiState(uiState).activeCategoryFilter
        val localHiddenCategoriesCopy = homeUiState(uiState).hiddenLiveCategories
        // When nothing is hidden the summary is null rather than a zero-count line. Otherwise the
        // count is formatted into the resource, for example 3 hidden categories gives that string
        // with 3.
        val localHiddenCategoriesSummary = if (localHiddenCategoriesCopy.isEmpty()) null
        else stringResource(R.string.live_quick_filter_hidden_categories, localHiddenCategoriesCopy.size)
        val localHiddenChannels = hiddenChannels(hiddenChannels)
        // Same rule as the category summary: null for an empty list, otherwise the list size is
        // formatted in.
        val localHiddenChannelsSummary = if (localHiddenChannels.isEmpty()) null
        else stringResource(R.string.live_quick_filter_hidden_channels, localHiddenChannels.size)
        val localQuickFiltersButton = stringResource(R.string.home_quick_filters_button)
        val localQuickFiltersTitle = stringResource(R.string.home_quick_filters_title)
        val localQuickFiltersShow = stringResource(R.string.home_quick_filters_show)
        val localQuickFiltersHide = stringResource(R.string.home_quick_filters_hide)
        val localQuickFiltersShowingAll = stringResource(R.string.home_quick_filters_showing_all)
        val activeCategoryFilter = homeUiState(uiState).activeCategoryFilter
        // The active-filter label is resolved only when a filter is set. With no filter the header
        // receives an empty string instead.
        val localQuickFiltersActive = activeCategoryFilter?.let {
            stringResource(R.string.home_quick_filters_active, it)
        } ?: ""
        val categorySearchQuery = homeUiState(uiState).categorySearchQuery
        // This label is always resolved with the current query, including an empty one.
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
        // Each open-dialog lambda is remembered per state holder, so the header gets the same
        // instance across recompositions and is rebuilt only if a different holder is passed in.
        val localOnOpenFilters = remember(quickFiltersDialog) {
            { setFlag24(quickFiltersDialog, true) }
        }
        val localOnOpenSearch = remember(channelsDialog) {
            { setFlag28(channelsDialog, true) }
        }
        val localOnOpenHidden = remember(searchDialog) {
            { setFlag20(searchDialog, true) }
        }
        val localOnResetFilters = remember(model) { model::resetCategoryFilters }
        val localOnClearManualSearch = remember(model) { model::clearCategorySearchQuery }
        LiveCategorySidebarHeader(
            localTitle,
            localActiveLiveSource,
            localLiveSourceOptions,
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
            localOnClearManualSearch
        )
        // Each list item receives the sidebar-wide requester alongside its own itemRequester, plus
        // the enclosing Column scope and the shared mutable flags, so item focus and selection
        // state live above the list.
        LiveCategoryListHost(categories, channelCounts, { category, itemRequester ->
            categorySidebarItem(
                onCategorySelected,
                quickFiltersEnabled,
                rowExpanded,
                uiState,
                scrollToTop,
                model,
                channelsExpanded,
                categoryFocus,
                this@Column,
                selectedIndex,
                lastSelected,
                favoriteIds,
                scope,
                lastCategoryIndex,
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
