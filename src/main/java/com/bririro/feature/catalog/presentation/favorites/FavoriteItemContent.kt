/*
 * Renders one favorites row of a lazy list from its index: it picks the item, reads the reorder
 * flags from the shared UI state, and hands the row remembered click handlers. Because the state
 * is read through `uiStateDelegate.value` during composition, the row recomposes whenever that
 * state changes. The handlers are cached with `remember` so they are rebuilt only when their
 * inputs change. The row needs the `FavoritesViewModel` and the `State` holder passed in from the
 * caller.
 */
package com.bririro.feature.catalog.presentation.favorites

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Holds the data and callbacks shared by every row, so one instance can serve each index of the
 * list.
 */
class FavoriteItemContent(
    private val items: List<com.bririro.feature.catalog.presentation.favorites.FavoriteUiModel>,
    private val uiStateDelegate: androidx.compose.runtime.State<com.bririro.feature.catalog.presentation.favorites.FavoritesUiState>,
    private val viewModel: com.bririro.feature.catalog.presentation.favorites.FavoritesViewModel,
    private val onDestinationRequested: (com.bririro.feature.catalog.presentation.favorites.FavoritesDestination) -> Unit,
    private val onItemClick: (com.bririro.feature.catalog.presentation.favorites.FavoriteUiModel) -> Unit,
    private val reducedMotionEnabled: Boolean,
) {
  @Composable
  operator fun invoke(
    scope: androidx.compose.foundation.lazy.LazyItemScope,
    index: Int
  ) {
    // `index` must lie within `items`, or this throws `IndexOutOfBoundsException`.
    val item = items[index]
    val reorderMode = uiStateDelegate.value.isReorderMode
    // Only the row currently picked up for reordering shows the drop control.
    val showDrop = uiStateDelegate.value.isReorderMode &&
        uiStateDelegate.value.reorderItem?.id == item.favorite.id
    // The `State` holder itself, not a snapshot of its value, goes to the handler and serves as a
    // `remember` key. A new row item, view model or callback yields a fresh handler.
    val onRowClick: () -> kotlin.Unit = remember(
        item,
        viewModel,
        onDestinationRequested,
        onItemClick,
        uiStateDelegate) {
      com.bririro.feature.catalog.presentation.favorites.FavoriteClickHandler(
          item,
          viewModel,
          onDestinationRequested,
          onItemClick,
          uiStateDelegate)
    }
    // Rebuilt only when the view model or this row's item changes.
    val onLongPress: () -> kotlin.Unit = remember(viewModel, item) {
      com.bririro.feature.catalog.presentation.favorites.FavoriteLongClickHandler(viewModel,
          item)
    }
    // These four handlers get only the view model, not the item, so they stay cached while the
    // row's item changes.
    val onToggleFavorite: () -> kotlin.Unit = remember(viewModel) {
      com.bririro.feature.catalog.presentation.favorites.FavoriteToggleHandler(viewModel)
    }
    val onMoveUp: () -> kotlin.Unit = remember(viewModel) {
      com.bririro.feature.catalog.presentation.favorites.FavoriteMoveHandler(viewModel)
    }
    val onRemove: () -> kotlin.Unit = remember(viewModel) {
      com.bririro.feature.catalog.presentation.favorites.FavoriteRemoveHandler(viewModel)
    }
    val onDrop: () -> kotlin.Unit = remember(viewModel) {
      com.bririro.feature.catalog.presentation.favorites.FavoriteReorderHandler(viewModel)
    }
    // `showDropControl` can be true only while `isReorderMode` is also true.
    com.bririro.feature.catalog.presentation.favorites.FavoriteRow(
        item = item, isReorderMode = reorderMode, showDropControl = showDrop, onClick = onRowClick,
        onLongClick = onLongPress, onToggleFavorite = onToggleFavorite, onMoveUp = onMoveUp,
        onRemove = onRemove, onDrop = onDrop, reducedMotionEnabled = reducedMotionEnabled)
  }
}
