/*
 * Builds one lazy-list row per category by taking the name-to-movies entry at the given index,
 * resolving the name to a Category and handing both to CategoryRow, which draws each movie as a
 * MovieCard. A click on the row goes to the protected-category flow when the category is locked
 * and otherwise selects it by name. A movie click follows the same split using that movie's own
 * lock. Reordering is switched off for these cards, and the card whose id matches fallbackMovieId
 * gets the initial focus requester.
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

@Suppress("UNUSED_PARAMETER")
class MoviesVodCategoryItem(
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
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Destructures the Map.Entry into its key (the category name) and value (that category's
        // movies), so index must lie within items.
        val (categoryName, movies) = items[index]
        val category = categoryByName[categoryName]
        // This is non-null only when the name resolves to a Category and isCategoryLocked returns
        // true for it. A name missing from categoryByName counts as unlocked.
        val lockedCategory = category.takeIf { item -> item != null && isCategoryLocked(item) }
        // onEdit is null when the name does not resolve, so the row then gets no pin toggle.
        // isPinned looks up category?.id, which is null in that case, and onPinnedChange ignores
        // its argument.
        CategoryRow(
            categoryName = categoryName,
            movies = movies,
            onCategoryClick = remember(lockedCategory, openProtectedCategory, onSelectCategory, categoryName) {
                {
                    // lockedCategory is captured and used as a remember key, so the click branch
                    // updates when the lock result changes.
                    if (lockedCategory != null) {
                        openProtectedCategory(lockedCategory)
                    } else {
                        onSelectCategory(categoryName)
                    }
                }
            },
            onEdit = category?.let { pinnedCategory ->
                remember(onToggleCategoryPinned, pinnedCategory) {
                    { onToggleCategoryPinned(pinnedCategory) }
                }
            },
            isPinned = uiState.pinnedCategoryIds.contains(category?.id),
            onPinnedChange = remember { { _ -> } },
            renderMovie = { movie ->
                val isLocked = isMovieLocked(movie)
                MovieCard(
                    movie = movie,
                    onClick = {
                        if (isLocked) {
                            // The lock is computed once per render of the card, and both onClick
                            // and isLocked use that same value.
                            onProtectedMovieClick(movie)
                        } else {
                            onMovieClick(movie)
                        }
                    },
                    modifier = if (fallbackMovieId != null && movie.id == fallbackMovieId) {
                        // A card is given initialFocusRequester only when fallbackMovieId is
                        // non-null and equals that card's id. Every other card gets a plain
                        // Modifier.
                        Modifier.focusRequester(initialFocusRequester)
                    } else {
                        Modifier
                    },
                    onShowDialog = { onShowDialog(movie) },
                    isLocked = isLocked,
                    isReorderEnabled = false,
                    isSelectedForReorder = false
                )
            }
        )
    }
}
