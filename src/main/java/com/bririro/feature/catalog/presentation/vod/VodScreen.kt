/*
 * Draws the unified movie and series catalog inside a scaffold supplied by the caller, from one
 * VodUiState collected from the view model. With no category chosen it shows a search field over a
 * lazy list of category rows, or the classic list of categories. With a category chosen it shows a
 * sort bar and a paged grid of that category's items. Every choice (category, search text, sort
 * order, loading more) goes back to the view model through action objects built on it, and the
 * result comes back as a new uiState. The screen keeps no state of its own beyond that collected
 * value.
 */
package com.bririro.feature.catalog.presentation.vod

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Text
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.navigation.AppDestination
import com.bririro.core.ui.components.SearchInput
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.model.LibrarySortBy
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series
import com.bririro.domain.model.VodViewMode
import com.bririro.feature.catalog.R

/**
 * Movies and series together: the categories' rows (classic: a list of the categories), then a
 * chosen category's grid, searched and sorted.
 */
@Composable
fun VodScreen(
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    onMovieClick: (Movie) -> Unit,
    onSeriesClick: (Series) -> Unit,
    viewModel: VodViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below started, so the screen recomposes only while
    // visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val selectCategory = VodSelectCategoryAction(viewModel)
    // The third argument is the chosen category's name, or an empty string while the rows are
    // browsed; the final true is passed as a fixed value.
    scaffold(AppDestination.Vod, stringResource(R.string.nav_vod), uiState.selectedCategory?.name.orEmpty(), rememberIsTelevisionDevice(), true) {
        SearchInput(
            value = uiState.searchQuery,
            onValueChange = VodSetSearchQueryAction(viewModel),
            placeholder = stringResource(R.string.search_type_to_search),
            modifier = Modifier.fillMaxWidth()
        )
        // A null selected category picks the rows view; any category switches the whole body to
        // its grid.
        val category = uiState.selectedCategory
        if (category == null) {
            val rows = uiState.rows
            LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rows can be empty both before the first catalog snapshot and after a search has
                // dropped every row, so the flag picks the message: the loading title until the
                // first snapshot arrives, the empty-filter text after.
                if (rows.isEmpty()) {
                    item(key = "empty") {
                        Text(
                            text = stringResource(if (uiState.hasCompletedInitialCatalogLoad) R.string.library_filter_empty else R.string.search_loading_title),
                            color = AppColors.textSecondary
                        )
                    }
                }
                if (uiState.viewMode == VodViewMode.CLASSIC) {
                    val content = VodClassicCategoriesItemContent(rows) { selectCategory(it) }
                    // Keys are category ids, so each row must have a distinct id: a lazy list
                    // rejects two items with the same key.
                    items(rows.size, key = { index -> rows[index].category.id }) { index -> content.invoke(this, index) }
                } else {
                    items(rows.size, key = { index -> rows[index].category.id }) { index ->
                        VodCategoryRowItem(rows[index], { row -> selectCategory(row.category) }, onMovieClick, onSeriesClick, false)
                    }
                }
                // During a search the view model sets totalCategoryCount to the number of matching
                // rows, so the button hides. Otherwise, with 12 of 40 categories shown, it stays
                // until all 40 are loaded.
                if (rows.size < uiState.totalCategoryCount) {
                    item(key = "more") {
                        TvButton(onClick = VodLoadMoreCategoriesAction(viewModel)) { Text(text = stringResource(R.string.movies_load_more)) }
                    }
                }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 8.dp)) {
                // Passing null clears the selection and returns to the rows; the view model also
                // resets the page size.
                TvButton(onClick = { selectCategory(null) }) { Text(text = stringResource(R.string.movies_all_categories)) }
                // The four sort options appear in this fixed order, and the active one is prefixed
                // with a dot.
                listOf(LibrarySortBy.LIBRARY, LibrarySortBy.TITLE, LibrarySortBy.RATING, LibrarySortBy.LAST_WATCHED).forEach { option ->
                    TvButton(onClick = { VodSetSortByAction(viewModel)(option) }) {
                        Text(text = (if (option == uiState.sortBy) "● " else "") + stringResource(option.vodLabelRes()))
                    }
                }
                // Shows the two counts as the view model reports them, for example "60 / 143".
                Text(text = "${uiState.loadedCount} / ${uiState.totalCount}", color = AppColors.textSecondary)
            }
            val items = uiState.selectedItems
            val content = SelectedVodCategoryGridItemContent(items, onMovieClick, onSeriesClick, false)
            LazyVerticalGrid(columns = GridCells.Adaptive(168.dp), modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Grid items are keyed by stableId, so each must be distinct within the selected
                // list.
                items(items.size, key = { index -> items[index].stableId }) { index -> content.invoke(this, index) }
                // The button shows only while the view model reports more to load; each press asks
                // for one more page.
                if (uiState.canLoadMore) {
                    item(key = "more") {
                        TvButton(onClick = VodLoadMoreSelectedCategoryAction(viewModel)) { Text(text = stringResource(R.string.movies_load_more)) }
                    }
                }
            }
        }
    }
}

/**
 * Because this when has no else branch, adding a value to LibrarySortBy stops it from compiling
 * until the new value gets a label here.
 */
private fun LibrarySortBy.vodLabelRes(): Int = when (this) {
    LibrarySortBy.LIBRARY -> R.string.library_sort_library
    LibrarySortBy.TITLE -> R.string.library_sort_az
    LibrarySortBy.RATING -> R.string.library_sort_rating
    LibrarySortBy.LAST_WATCHED -> R.string.library_sort_last_watched
}
