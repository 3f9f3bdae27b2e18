/*
 * Routes a tap on one favorite: in reorder mode a tap can only confirm the order, and otherwise a
 * series opens its detail destination while other content goes to the item callback.
 */
package com.bririro.feature.catalog.presentation.favorites

import androidx.compose.runtime.State

import com.bririro.core.navigation.AppDestination
import com.bririro.domain.model.ContentType

internal class FavoriteClickHandler(
    private val item: FavoriteUiModel,
    private val viewModel: FavoritesViewModel,
    private val onDestinationRequested: (FavoritesDestination) -> Unit,
    private val onItemClick: (FavoriteUiModel) -> Unit,
    private val uiState: State<FavoritesUiState>,
) : () -> Unit {
    override fun invoke() {
        // While reordering, clicking the item being moved confirms the new order.
        if (uiState.value.isReorderMode) {
            // uiState is read at click time, so the current reorder state applies rather than the
            // state at creation.
            val reorderItem = uiState.value.reorderItem
            if (reorderItem != null && reorderItem.id == item.favorite.id) {
                viewModel.saveReorder()
            }
            // Returning here keeps taps on other items from navigating while reordering.
            return
        }
        if (item.favorite.contentType == ContentType.SERIES) {
            onDestinationRequested(AppDestination.SeriesDetail(item.favorite.contentId))
        } else {
            onItemClick(item)
        }
    }
}
