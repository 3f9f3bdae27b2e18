/*
 * Lists the active provider's series in one of two modes chosen by the selected category. With no
 * category, it shows a header of full library, custom group and Trakt shortcut buttons over a lazy
 * column of category preview rows. With a category, it shows sort chips over a paged fixed-column
 * grid. All data comes from the view model's state, while dialogs for group membership, category
 * options and PIN unlock are drawn after the scaffold. A click on a locked category or series only
 * fills a pending (category, series) pair; once the PIN is verified, that category is unlocked and
 * the series opens or the category is selected.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.navigation.AppDestination
import com.bririro.core.ui.components.SearchInput
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.feature.catalog.presentation.components.CatalogUnlockPinDialog
import com.bririro.domain.model.Category
import com.bririro.domain.model.Series
import com.bririro.domain.model.VodViewMode
import com.bririro.feature.catalog.R
import com.bririro.feature.catalog.presentation.components.dialogs.AddToGroupDialog
import com.bririro.feature.catalog.presentation.components.dialogs.CategoryOptionsDialog
import kotlinx.coroutines.launch
import com.bririro.feature.catalog.presentation.components.CategoryRow
import com.bririro.feature.catalog.presentation.components.SeriesCard
import com.bririro.feature.catalog.presentation.components.OpenInitialCategory
import com.bririro.feature.catalog.presentation.components.SavedCategoryShortcut
import com.bririro.feature.catalog.presentation.components.SelectionChip
import com.bririro.feature.catalog.presentation.components.SelectionChipRow
import com.bririro.feature.catalog.presentation.movies.labelRes
import com.bririro.domain.model.LibrarySortBy
import com.bririro.feature.catalog.presentation.vod.TraktCategoryButtons
import com.bririro.feature.catalog.presentation.vod.TraktCategoryKeys
import com.bririro.feature.catalog.presentation.vod.traktCategoryName

/**
 * The active provider's series: a search field, then a preview row per category (more rows on
 * demand), or, once a category or the whole library is chosen, its paged grid. Back leaves the grid
 * for the rows.
 */
@Composable
fun SeriesScreen(
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    onSeriesClick: (Series) -> Unit,
    initialCategory: String? = null,
    viewModel: SeriesViewModel = hiltViewModel()
) {
    OpenInitialCategory(initialCategory, viewModel::selectCategory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val query by viewModel._searchQuery.collectAsStateWithLifecycle()
    val selected = uiState.selectedCategory
    val allSeries = stringResource(R.string.series_all_series)
    // The full library name maps to the localized "all series" label. Other names use the Trakt
    // label when traktCategoryName knows the key, else the raw name. With nothing selected the
    // result is null and the scaffold falls back to the screen title.
    val selectedName = if (selected == uiState.fullLibraryCategoryName) allSeries else traktCategoryName(selected) ?: selected
    // Enabled only while a category is selected, so back from the grid returns to the rows. From
    // the rows, back goes on to the system.
    BackHandler(enabled = selected != null) { viewModel.selectCategory(null) }
    // Shared by both grid cell classes.
    val draggingSeries = remember { mutableStateOf<Series?>(null) }
    val showSearchBar = remember { mutableStateOf(false) }
    val gridFocus = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    // A protected category sets (category, null). A protected series sets its category, or null
    // when none matches, together with the series.
    val pendingUnlock = remember { mutableStateOf<Pair<Category?, Series?>?>(null) }
    // Typed as a plain (String) -> Unit so the unlock callback can select by name.
    val onSelectCategory: (String) -> Unit = viewModel::selectCategory

    scaffold(
        AppDestination.Series,
        selectedName ?: stringResource(R.string.series_title),
        stringResource(R.string.series_count, if (selected == null) uiState.libraryCount else uiState.totalCategoryItemCount) + if (uiState.isAppending) " …" else "",
        rememberIsTelevisionDevice(),
        true
    ) {
        // Without any playlist there is nothing to browse, so only the message is shown.
        if (!uiState.hasPlaylists) {
            Text(stringResource(R.string.series_no_provider), color = AppColors.textSecondary)
        } else {
            SeriesBrowse(viewModel, uiState, query, selected, allSeries, draggingSeries, showSearchBar, gridFocus, onSeriesClick, pendingUnlock)
        }
    }

    // Shown while a series is selected for grouping and closed by clearing the selection. Adding
    // goes through a launched coroutine because addToGroup suspends, while removal is called
    // directly.
    uiState.selectedSeries?.let { series ->
        AddToGroupDialog(
            contentTitle = series.name,
            groups = uiState.categories,
            isFavorite = series.isFavorite,
            memberOfGroups = uiState.selectedGroup.toList(),
            onDismiss = { viewModel.onShowDialog(null) },
            onToggleFavorite = { viewModel.toggleFavorite(series) },
            onAddToGroup = { group -> scope.launch { viewModel.addToGroup(series, group) } },
            onRemoveFromGroup = { group -> viewModel.removeFromGroup(series, group) },
            onCreateGroup = viewModel::createGroup
        )
    }
    // The options target is stored by name and looked up among the provider categories; a name
    // with no match shows no dialog.
    uiState.categoryOptionsFor?.let { name -> uiState.providerCategories.firstOrNull { it.name == name } }?.let { category ->
        CategoryOptionsDialog(
            category = category,
            onDismissRequest = viewModel::dismissCategoryOptions,
            isPinned = category.id in uiState.pinnedCategoryIds,
            onTogglePin = { viewModel.toggleCategoryPinned(category); viewModel.dismissCategoryOptions() }
        )
    }
    // After a correct PIN, the category's id is unlocked, or the series' category id when no
    // category was set; when neither gives an id, nothing is unlocked. A pending series then opens
    // even when its category was also set; otherwise the category is selected.
    pendingUnlock.value?.let { (category, series) ->
        CatalogUnlockPinDialog(
            verifyPin = viewModel::verifyPin,
            onDismiss = { pendingUnlock.value = null },
            onUnlocked = {
                (category?.id ?: series?.categoryId)?.let(viewModel::unlockCategory)
                pendingUnlock.value = null
                when {
                    series != null -> onSeriesClick(series)
                    category != null -> onSelectCategory(category.name)
                }
            }
        )
    }
}

/**
 * Draws the header row, then either the preview rows (no category) or the sort chips and grid (a
 * category selected).
 */
@Composable
private fun SeriesBrowse(
    viewModel: SeriesViewModel,
    uiState: SeriesUiState,
    query: String,
    selected: String?,
    allSeries: String,
    draggingSeries: androidx.compose.runtime.MutableState<Series?>,
    showSearchBar: androidx.compose.runtime.MutableState<Boolean>,
    gridFocus: FocusRequester,
    onSeriesClick: (Series) -> Unit,
    pendingUnlock: androidx.compose.runtime.MutableState<Pair<Category?, Series?>?>
) {
        // associateBy keeps the last category for a repeated name.
        val categoryByName = uiState.providerCategories.associateBy { it.name }
        val openProtectedCategory: (Category) -> Unit = { pendingUnlock.value = it to null }
        // The pair is set even when the series' category id matches nothing, so the PIN dialog
        // still opens.
        val onProtectedSeriesClick: (Series) -> Unit = { series ->
            pendingUnlock.value = uiState.providerCategories.firstOrNull { it.id == series.categoryId } to series
        }
        // Only a custom group, not a provider category, offers the reorder toggle.
        val group = uiState.categories.firstOrNull { it.name == selected }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            if (selected != null) {
                TvButton(onClick = { viewModel.selectCategory(null) }) { Text(stringResource(R.string.series_back_to_categories)) }
                // The pin button appears only when the selection is a provider category's name;
                // Trakt shortcuts and the full library have none.
                uiState.providerCategories.firstOrNull { it.name == selected }?.let { category ->
                    val pinned = category.id in uiState.pinnedCategoryIds
                    TvButton(onClick = { viewModel.toggleCategoryPinned(category) }) {
                        Text(stringResource(if (pinned) R.string.category_options_unpin else R.string.category_options_pin))
                    }
                }
                if (group != null) {
                    // The same button enters reorder mode and, in reorder mode, exits it under the
                    // save-order label.
                    TvButton(onClick = if (uiState.isReorderMode) viewModel::exitCategoryReorderMode else viewModel::enterCategoryReorderMode) {
                        Text(stringResource(if (uiState.isReorderMode) R.string.action_save_order else R.string.category_options_reorder))
                    }
                }
            } else {
                TvButton(onClick = viewModel::selectFullLibraryBrowse) { Text(allSeries) }
                uiState.categories.forEach { custom -> TvButton(onClick = { viewModel.selectCategory(custom.name) }) { Text(custom.name) } }
                // Trakt shortcuts appear only while Trakt is connected, each with its current
                // count.
                if (uiState.isTraktConnected) {
                    TraktCategoryButtons(
                        listOf(
                            SavedCategoryShortcut(TraktCategoryKeys.WATCHLIST_SERIES, uiState.traktWatchlistCount),
                            SavedCategoryShortcut(TraktCategoryKeys.TRENDING_SERIES, uiState.traktTrendingCount),
                            SavedCategoryShortcut(TraktCategoryKeys.POPULAR_SERIES, uiState.traktPopularCount)
                        ),
                        viewModel::selectCategory
                    )
                }
            }
            SearchInput(
                value = query,
                onValueChange = viewModel::setSearchQuery,
                placeholder = stringResource(R.string.series_search_hint),
                modifier = Modifier.fillMaxWidth()
            )
        }
        if (selected == null) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The empty message waits until loading ends, so a first load does not flash it.
                if (uiState.grouped.isEmpty() && !uiState.isLoading) {
                    item(key = "empty") { Text(stringResource(R.string.series_empty), color = AppColors.textSecondary) }
                }
                // One row per category entry, in the map's iteration order.
                val rows = uiState.grouped.entries.toList()
                val rowContent = SeriesCategoryRowItem(
                    rows, categoryByName, uiState::isLocked, openProtectedCategory, viewModel::selectCategory, uiState,
                    viewModel::toggleCategoryPinned, uiState::isLocked, rows.firstOrNull()?.value?.firstOrNull()?.id, gridFocus,
                    onProtectedSeriesClick, onSeriesClick, viewModel::onShowDialog, ShowCategoryOptionsReference(viewModel)
                )
                // Map keys are unique, so the "row_" keys built from them are unique too.
                items(rows.size, key = { index -> "row_" + rows[index].key }) { index -> rowContent.invoke(this, index) }
                // More preview rows are offered only while the search query is blank.
                if (uiState.hasMorePreviewRows && query.isBlank()) {
                    item(key = "more_rows") {
                        TvButton(onClick = viewModel::loadMorePreviewRows) { Text(stringResource(R.string.series_load_more)) }
                    }
                }
            }
        } else {
            // Chip keys are the enum names, so valueOf maps a chosen chip straight back to its
            // sort value.
            val sortBy by viewModel._selectedLibrarySortBy.collectAsStateWithLifecycle()
            SelectionChipRow(
                title = "",
                chips = LibrarySortBy.entries.map { SelectionChip(it.name, stringResource(it.labelRes())) },
                selectedKey = sortBy.name,
                onChipSelected = { viewModel.setSelectedLibrarySortBy(LibrarySortBy.valueOf(it)) }
            )
            val items = uiState.series
            // Each cell is called as its own class: a class's composable invoke is not reached through the function type.
            val classic = uiState.viewMode == VodViewMode.CLASSIC
            // Both cell classes are built on each recomposition; the view mode decides per cell
            // which one draws.
            val classicCell = SeriesVodClassicGridItem(
                items, uiState::isLocked, uiState, MoveItemUpReference(viewModel), MoveItemDownReference(viewModel), items.firstOrNull()?.id, gridFocus,
                onProtectedSeriesClick, onSeriesClick, viewModel::onShowDialog, draggingSeries, showSearchBar
            )
            val cell = SeriesVodGridItem(
                items, uiState::isLocked, uiState, MoveItemUpReference(viewModel), MoveItemDownReference(viewModel), items.firstOrNull()?.id, gridFocus,
                onProtectedSeriesClick, onSeriesClick, viewModel::onShowDialog, draggingSeries, showSearchBar
            )
            LazyVerticalGrid(
                columns = GridCells.Fixed(GRID_COLUMNS),
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // While the provider pages the category in, its grid is not called empty.
                if (items.isEmpty() && !uiState.isLoading && !uiState.isInitialLoading) {
                    item(key = "empty", span = { GridItemSpan(maxLineSpan) }) { Text(stringResource(R.string.series_empty), color = AppColors.textSecondary) }
                }
                // Series ids are the item keys, so an id repeated in the page list makes the grid
                // throw.
                items(items.size, key = { items[it].id }) { index -> if (classic) classicCell.invoke(this, index) else cell.invoke(this, index) }
                // The load-more button spans a whole grid line and appears only while the state
                // says more category pages can be fetched.
                if (uiState.canLoadMoreCategoryItems) {
                    item(key = "more", span = { GridItemSpan(maxLineSpan) }) {
                        TvButton(onClick = viewModel::loadMoreSelectedCategory) {
                            Text(stringResource(R.string.series_load_more), style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }
        }
}

/**
 * The grid keeps six columns whatever the screen width.
 */
private const val GRID_COLUMNS = 6
