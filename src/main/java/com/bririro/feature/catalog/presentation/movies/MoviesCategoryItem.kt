/*
 * Renders one category row of the movies list for a lazy-list index. The entry at that index gives
 * the category name and its movies, and the name is looked up in categoryByName to decide the lock
 * and pin behaviour. Each movie becomes a MovieCard with a click that respects the movie's lock, a
 * long click that opens the dialog, and the initial focus requester when its id matches
 * fallbackMovieId.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.bririro.domain.model.Category
import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.presentation.components.CategoryRow
import com.bririro.feature.catalog.presentation.components.MovieCard

private class MoviesCategoryItem(
    private val items: List<Map.Entry<String, List<Movie>>>,
    private val categoryByName: Map<String, Category>,
    private val isCategoryLocked: (Category) -> Boolean,
    private val openProtectedCategory: (Category) -> Unit,
    private val onSelectCategory: (String) -> Unit,
    private val uiState: MoviesUiState,
    private val onToggleCategoryPinned: (Category) -> Unit,
    private val isMovieLocked: (Movie) -> Boolean,
    private val fallbackMovieId: Long?,
    private val initialFocusRequester: FocusRequester,
    private val onProtectedMovieClick: (Movie) -> Unit,
    private val onMovieClick: (Movie) -> Unit,
    private val onShowDialog: (Movie) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
                val (category, categoryMovies) = items[index]
                val matchedCategory = categoryByName[category]
                // Only a category that is both found and locked is kept; a name missing from
                // categoryByName gives null and is treated as unlocked.
                val matchedLockedCategory = matchedCategory?.takeIf(isCategoryLocked)
        // A locked category opens through the protected path with its Category object, while any
        // other is selected by name; the remember keys keep the same lambda until one of them
        // changes.
        val onCategoryClick = remember(matchedLockedCategory, openProtectedCategory, onSelectCategory, category) { matchedLockedCategory?.let { locked -> { openProtectedCategory(locked) } } ?: { onSelectCategory(category) } }
        // With no matching Category there is nothing to pin, so onEdit receives null.
        val onCategoryPinToggle = matchedCategory?.let { resolvedCategory -> remember(onToggleCategoryPinned, resolvedCategory) { { onToggleCategoryPinned(resolvedCategory) } } }
        CategoryRow(
                    categoryName = category,
                    movies = categoryMovies,
                    onCategoryClick = onCategoryClick,
                    onEdit = onCategoryPinToggle,
                    isPinned = matchedCategory?.id in uiState.pinnedCategoryIds,
                    onPinnedChange = remember { { _ -> } },
        ) { movie: Movie ->
                    val movieLocked = isMovieLocked(movie)
                    // Only the card whose id equals fallbackMovieId carries initialFocusRequester,
                    // so requesting that focus lands on this card.
                    val isFocusTarget = movie.id == fallbackMovieId
                    val cardModifier = if (isFocusTarget) {
                        Modifier.focusRequester(initialFocusRequester)
                    } else {
                        Modifier
                    }
                    // The click target is fixed by the lock state and is rebuilt only when the
                    // lock state, the movie or a handler changes.
                    val onCardClick = remember(movieLocked, onProtectedMovieClick, movie, onMovieClick) { if (movieLocked) { { onProtectedMovieClick(movie) } } else { { onMovieClick(movie) } } }
                    val onMovieLongClick = remember(onShowDialog, movie) { { onShowDialog(movie) } }
                    MovieCard(
                        movie = movie,
                        onClick = onCardClick,
                        modifier = cardModifier,
                        onLongClick = onMovieLongClick,
                        isLocked = movieLocked,
                    )
                }
    }

}
