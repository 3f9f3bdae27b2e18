/*
 * Draws the movies catalogue from MoviesViewModel: a search field, a row of category buttons, and
 * below it either the preview rows (no category chosen) or the chosen category's grid. The button
 * row holds All categories, the full library with its count, the library lenses, the Trakt
 * shortcuts when connected, and each provider category. Taps on a locked category or movie go into
 * pendingUnlock instead of opening it. After a correct PIN, the dialog unlocks the category and
 * then carries out the original tap. The add-to-group, category-options and PIN dialogs are drawn
 * outside the scaffold and appear whenever their state is set. The labelRes helpers map the lens
 * and sort enums to string resources.
 */
package com.bririro.feature.catalog.presentation.movies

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
import com.bririro.feature.catalog.presentation.components.CatalogUnlockPinDialog
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.model.Category
import com.bririro.domain.model.LibraryFilterType
import com.bririro.domain.model.LibrarySortBy
import com.bririro.domain.model.Movie
import com.bririro.domain.model.PlaybackHistory
import com.bririro.feature.catalog.R
import com.bririro.feature.catalog.presentation.components.ContinueWatchingRow
import com.bririro.feature.catalog.presentation.components.OpenInitialCategory
import com.bririro.feature.catalog.presentation.components.dialogs.AddToGroupDialog
import com.bririro.feature.catalog.presentation.components.dialogs.CategoryOptionsDialog
import com.bririro.feature.catalog.presentation.components.SavedCategoryShortcut
import com.bririro.feature.catalog.presentation.vod.TraktCategoryButtons
import com.bririro.feature.catalog.presentation.vod.TraktCategoryKeys
import com.bririro.feature.catalog.presentation.vod.traktCategoryName
import kotlinx.coroutines.launch

/**
 * The movies of the active provider: the categories, the preview rows of each, and once a category
 * (or the whole library) is chosen its grid, searched and sorted. A locked movie or category asks
 * for the PIN first.
 */
@Composable
fun MoviesScreen(
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    onMovieClick: (Movie) -> Unit,
    onPlaybackHistoryClick: (PlaybackHistory) -> Unit,
    initialCategory: String? = null,
    viewModel: MoviesViewModel = hiltViewModel()
) {
    // The initial category from the caller is handed to OpenInitialCategory together with
    // selectCategory.
    OpenInitialCategory(initialCategory, viewModel::selectCategory)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val query by viewModel.searchQuery.collectAsStateWithLifecycle()
    // The filter type is read straight from the view model's internal flow, not from uiState.
    val filterType by viewModel._selectedLibraryFilterType.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val initialFocusRequester = remember { FocusRequester() }
    // draggingMovie and showSearchBar live only in this composable and are passed down to the grid
    // cells.
    val draggingMovie = remember { mutableStateOf<Movie?>(null) }
    val showSearchBar = remember { mutableStateOf(true) }
    // Holds what waits for the PIN: (category, null) for a locked category, and (its category or
    // null, movie) for a locked movie.
    val pendingUnlock = remember { mutableStateOf<Pair<Category?, Movie?>?>(null) }
    // Rebuilt on each recomposition; if two categories share a name, the last one wins.
    val categoryByName = uiState.categories.associateBy { it.name }
    val isCategoryLocked: (Category) -> Boolean = { uiState.isLocked(it) }
    val isMovieLocked: (Movie) -> Boolean = { uiState.isLocked(it) }
    val openProtectedCategory: (Category) -> Unit = { pendingUnlock.value = it to null }
    // The category is matched by the movie's categoryId; it is null when no listed category has
    // that id.
    val onProtectedMovieClick: (Movie) -> Unit = { movie -> pendingUnlock.value = categoryByName.values.firstOrNull { it.id == movie.categoryId } to movie }
    val onSelectCategory = MoviesSelectCategory(viewModel)

    // The subtitle is the full-library label when the full library is chosen, else the Trakt name
    // that traktCategoryName returns, else the raw name, and empty when nothing is chosen.
    scaffold(
        AppDestination.Movies,
        stringResource(R.string.nav_movies),
        uiState.selectedCategory?.let { if (it == uiState.fullLibraryCategoryName) stringResource(R.string.movies_full_library) else traktCategoryName(it) ?: it }.orEmpty(),
        rememberIsTelevisionDevice(),
        true
    ) {
        SearchInput(
            value = query,
            onValueChange = MoviesSetSearchQuery(viewModel),
            placeholder = stringResource(R.string.movies_search_launch_title),
            modifier = Modifier.fillMaxWidth()
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 8.dp)) {
            // The fixed keys and the "lens_", "category_" prefixes keep the keys in this row
            // distinct from one another.
            item(key = "all_categories") {
                // Choosing null returns to the preview rows.
                TvButton(onClick = { onSelectCategory(null) }) { Text(text = stringResource(R.string.movies_all_categories)) }
            }
            item(key = "full_library") {
                TvButton(onClick = MoviesSelectFullLibraryBrowse(viewModel)) {
                    Text(text = stringResource(R.string.movies_full_library) + " (${uiState.libraryCount})")
                }
            }
            // The library lenses that hold movies; a lens filters the grid (the whole library's
            // when no category is open), and chosen again shows everything.
            uiState.libraryLensMovies.forEach { (lens, lensMovies) ->
                item(key = "lens_${lens.name}") {
                    val isChosen = filterType == lens.filterType
                    TvButton(onClick = {
                        if (uiState.selectedCategory == null) viewModel.selectFullLibraryBrowse()
                        MoviesSetSelectedLibraryFilterType(viewModel)(if (isChosen) LibraryFilterType.ALL else lens.filterType)
                    }) {
                        // A chosen lens is marked with a dot, for example "● " followed by its
                        // label and "(12)".
                        Text(text = (if (isChosen) "● " else "") + stringResource(lens.labelRes()) + " (${lensMovies.size})")
                    }
                }
            }
            // The three Trakt shortcuts, each with its count, are added only for a connected
            // account.
            if (uiState.isTraktConnected) {
                item(key = "trakt_categories") {
                    TraktCategoryButtons(
                        listOf(
                            SavedCategoryShortcut(TraktCategoryKeys.WATCHLIST_MOVIES, uiState.traktWatchlistMovieCount),
                            SavedCategoryShortcut(TraktCategoryKeys.TRENDING_MOVIES, uiState.traktTrendingMovieCount),
                            SavedCategoryShortcut(TraktCategoryKeys.POPULAR_MOVIES, uiState.traktPopularMovieCount)
                        ),
                        onSelectCategory
                    )
                }
            }
            uiState.categories.forEach { category ->
                item(key = "category_${category.id}") {
                    // CategoryTapAction receives the category only when it is locked, because
                    // takeIf returns null otherwise; it also gets the unlock and select callbacks
                    // and the name.
                    val count = uiState.categoryCounts[category.name]
                    // A long press opens the category's options, as a live category's does; not for a locked one.
                    TvButton(
                        onClick = CategoryTapAction(category.takeIf(isCategoryLocked), openProtectedCategory, onSelectCategory, category.name),
                        onLongClick = MoviesShowCategoryOptions(viewModel).takeUnless { isCategoryLocked(category) }?.let { show -> { show(category.name) } }
                    ) {
                        // Without a known count, only the name is shown: "Action (42)" or just
                        // "Action".
                        Text(text = if (count != null) "${category.name} ($count)" else category.name)
                    }
                }
            }
        }
        // Both branches share initialFocusRequester, and both route locked movies through
        // onProtectedMovieClick.
        if (uiState.selectedCategory == null) {
            PreviewRows(uiState, viewModel, categoryByName, isCategoryLocked, openProtectedCategory, isMovieLocked,
                initialFocusRequester, onProtectedMovieClick, onMovieClick, onPlaybackHistoryClick)
        } else {
            SelectedCategoryGrid(uiState, viewModel, isMovieLocked, initialFocusRequester, onProtectedMovieClick, onMovieClick,
                draggingMovie, showSearchBar)
        }
    }

    // Whether the favourite button adds or removes depends on the movie's isFavorite at the time
    // the dialog was drawn.
    uiState.selectedMovie?.let { movie ->
        AddToGroupDialog(
            contentTitle = movie.name,
            groups = uiState.customCategories,
            isFavorite = movie.isFavorite,
            memberOfGroups = uiState.selectedMovieGroupIds.toList(),
            onDismiss = viewModel::dismissDialog,
            onToggleFavorite = { if (movie.isFavorite) viewModel.removeFromFavorites(movie) else viewModel.addToFavorites(movie) },
            onAddToGroup = { group -> viewModel.addToGroup(movie, group) },
            onRemoveFromGroup = { group -> viewModel.removeFromGroup(movie, group) },
            onCreateGroup = viewModel::createGroup
        )
    }
    // categoryOptionsFor holds a name; a name that matches no category shows no dialog. Toggling
    // the pin also closes the dialog.
    uiState.categoryOptionsFor?.let(categoryByName::get)?.let { category ->
        CategoryOptionsDialog(
            category = category,
            onDismissRequest = viewModel::dismissCategoryOptions,
            isPinned = category.id in uiState.pinnedCategoryIds,
            onTogglePin = { viewModel.toggleCategoryPinned(category); viewModel.dismissCategoryOptions() }
        )
    }
    // The category's id, or else the movie's categoryId, is unlocked. A movie takes precedence
    // over a category for what opens next. The pending entry is cleared before navigating.
    pendingUnlock.value?.let { (category, movie) ->
        CatalogUnlockPinDialog(
            verifyPin = viewModel::verifyPin,
            onDismiss = { pendingUnlock.value = null },
            onUnlocked = {
                (category?.id ?: movie?.categoryId)?.let(viewModel::unlockCategory)
                pendingUnlock.value = null
                when {
                    movie != null -> onMovieClick(movie)
                    category != null -> onSelectCategory(category.name)
                }
            }
        )
    }
}

@Composable
private fun PreviewRows(
    uiState: MoviesUiState,
    viewModel: MoviesViewModel,
    categoryByName: Map<String, Category>,
    isCategoryLocked: (Category) -> Boolean,
    openProtectedCategory: (Category) -> Unit,
    isMovieLocked: (Movie) -> Boolean,
    initialFocusRequester: FocusRequester,
    onProtectedMovieClick: (Movie) -> Unit,
    onMovieClick: (Movie) -> Unit,
    onPlaybackHistoryClick: (PlaybackHistory) -> Unit
) {
    // Rows follow the iteration order of groupedCategories, and each row's key is "row_" plus its
    // map key.
    val rows = uiState.groupedCategories.entries.toList()
    // The id of the first movie in the first row, or null when there are no rows, is handed over
    // together with initialFocusRequester.
    val rowContent = MoviesVodCategoryItem(
        rows, categoryByName, isCategoryLocked, openProtectedCategory, MoviesSelectCategory(viewModel), uiState,
        MoviesToggleCategoryPinned(viewModel), isMovieLocked, rows.firstOrNull()?.value?.firstOrNull()?.id,
        initialFocusRequester, onProtectedMovieClick, onMovieClick, MoviesOnShowDialog(viewModel)
    )
    LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Continue watching comes first, and only when it has entries.
        if (uiState.continueWatching.isNotEmpty()) {
            item(key = "continue") {
                ContinueWatchingRow(stringResource(R.string.dashboard_continue_watching_movies), uiState.continueWatching, onPlaybackHistoryClick)
            }
        }
        // With no rows, the text shows loading while either load flag is set, and the empty-filter
        // text otherwise.
        if (rows.isEmpty()) {
            item(key = "empty") {
                Text(
                    text = stringResource(if (uiState.isLoading || uiState.isLoadingPreviewRows) R.string.search_loading_title else R.string.library_filter_empty),
                    color = AppColors.textSecondary
                )
            }
        }
        items(rows.size, key = { index -> "row_" + rows[index].key }) { index -> rowContent.invoke(this, index) }
        // The load-more button follows the rows only while the view model reports that more
        // preview rows exist.
        if (uiState.hasMorePreviewRows) {
            item(key = "more_rows") {
                TvButton(onClick = MoviesLoadMorePreviewRows(viewModel)) { Text(text = stringResource(R.string.movies_load_more)) }
            }
        }
    }
}

@Composable
private fun SelectedCategoryGrid(
    uiState: MoviesUiState,
    viewModel: MoviesViewModel,
    isMovieLocked: (Movie) -> Boolean,
    initialFocusRequester: FocusRequester,
    onProtectedMovieClick: (Movie) -> Unit,
    onMovieClick: (Movie) -> Unit,
    draggingMovie: androidx.compose.runtime.MutableState<Movie?>,
    showSearchBar: androidx.compose.runtime.MutableState<Boolean>
) {
    // The sort is read from the view model's internal flow, like the filter type above.
    val sortBy by viewModel._selectedLibrarySortBy.collectAsStateWithLifecycle()
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // There is one button per LibrarySortBy entry, and the current sort is marked with "● ".
        LibrarySortBy.entries.forEach { option ->
            TvButton(onClick = { MoviesSetSelectedLibrarySortBy(viewModel)(option) }) {
                Text(text = (if (option == sortBy) "● " else "") + stringResource(option.labelRes()))
            }
        }
        // The reorder button appears only when the chosen category's name matches a custom group.
        // While reordering, the same button saves the order.
        val isCustomGroup = uiState.customCategories.any { it.name == uiState.selectedCategory }
        if (isCustomGroup) {
            TvButton(onClick = if (uiState.isReorderMode) MoviesExitCategoryReorderMode(viewModel) else viewModel::enterCategoryReorderMode) {
                Text(text = stringResource(if (uiState.isReorderMode) R.string.action_save_order else R.string.category_options_reorder))
            }
        }
        // Shows loaded against total, for example "40 / 120".
        Text(
            // "…" while the provider still pages the category in.
            text = "${uiState.movieViewportTotalLoadedCount} / ${uiState.movieViewportTotalCount}" + if (uiState.isCategoryAppending) " …" else "",
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }
    val movies = uiState.movies
    val cell = MoviesVodMovieItem(
        movies, isMovieLocked, uiState, MoviesMoveItemUp(viewModel), MoviesMoveItemDown(viewModel), movies.firstOrNull()?.id,
        initialFocusRequester, onProtectedMovieClick, onMovieClick, MoviesOnShowDialog(viewModel), draggingMovie, showSearchBar
    )
    // The message sits above the grid, and the grid is still composed, so the load-more button can
    // still appear.
    if (movies.isEmpty()) {
        Text(
            text = stringResource(if (uiState.isSelectedCategoryLoading || uiState.isCategoryInitialLoading) R.string.search_loading_title else R.string.library_filter_empty),
            color = AppColors.textSecondary
        )
    }
    // Fits as many columns of at least 168 dp as the width allows. At 720 dp wide, (720 + 12) /
    // (168 + 12) gives 4 columns.
    LazyVerticalGrid(columns = GridCells.Adaptive(168.dp), modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keyed by movie id, so each id must appear only once in the list, as lazy grid keys must
        // be unique.
        items(movies.size, key = { index -> movies[index].id }) { index -> cell.invoke(this, index) }
        if (uiState.hasMoreMovies) {
            item(key = "more") {
                TvButton(onClick = MoviesLoadMoreSelectedCategory(viewModel)) { Text(text = stringResource(R.string.movies_load_more)) }
            }
        }
    }
}

/**
 * The when has no else branch, so adding a lens entry will not compile until it is given a label
 * here.
 */
private fun MovieLibraryLens.labelRes(): Int = when (this) {
    MovieLibraryLens.FAVORITES -> R.string.dashboard_favorite_movies
    MovieLibraryLens.CONTINUE -> R.string.dashboard_continue_watching_movies
    MovieLibraryLens.TOP_RATED -> R.string.dashboard_top_rated_movies
    MovieLibraryLens.FRESH -> R.string.dashboard_recent_movies
}

/**
 * Internal rather than private, so other files in this module can use the same sort labels.
 */
internal fun LibrarySortBy.labelRes(): Int = when (this) {
    LibrarySortBy.LIBRARY -> R.string.library_sort_library
    LibrarySortBy.TITLE -> R.string.library_sort_az
    LibrarySortBy.RATING -> R.string.library_sort_rating
    LibrarySortBy.LAST_WATCHED -> R.string.library_sort_last_watched
}
