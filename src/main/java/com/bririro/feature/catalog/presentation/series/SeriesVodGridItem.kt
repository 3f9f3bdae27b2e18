/*
 * Draws one Series card in a lazy grid, in both normal browsing and reorder mode.
 * draggingSeriesState holds the single card picked for moving. While a card is the picked one, Up
 * and Down key presses call the move callbacks. In reorder mode a click picks or drops the card
 * instead of opening it, and a long press does nothing. showSearchBarState and initialGridSeriesId
 * decide which card, if any, takes initialFocusRequester.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.components.SeriesCard

/**
 * draggingSeriesState and showSearchBarState are shared with every other item, so a write from one
 * card changes how the other cards draw on recomposition.
 */
internal class SeriesVodGridItem(
    private val items: List<Series>,
    private val isSeriesLocked: (Series) -> Boolean,
    private val uiState: SeriesUiState,
    private val onMoveReorderItemUp: (Series) -> Unit,
    private val onMoveReorderItemDown: (Series) -> Unit,
    private val initialGridSeriesId: Long?,
    private val initialFocusRequester: FocusRequester,
    private val onProtectedSeriesClick: (Series) -> Unit,
    private val onSeriesClick: (Series) -> Unit,
    private val onShowDialog: (Series) -> Unit,
    private val draggingSeriesState: MutableState<Series?>,
    private val showSearchBarState: MutableState<Boolean>
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val series = items[index]
        val isLocked = isSeriesLocked(series)
        // The card is compared by equality with the one value in draggingSeriesState, so picking
        // another card removes this card's dragging state.
        val isDragging = draggingSeriesState.value == series
        val reorderMode = uiState.isReorderMode
        // An aspect ratio of 0.66666667 is width over height, which is 2:3; a card 120 wide is 180
        // tall.
        val cardModifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.66666667f)
            .let { base ->
                if (isDragging) {
                    // The dragged card moves with the arrow keys
                    base.then(
                        Modifier
                            .onKeyEvent(
                                remember(onMoveReorderItemUp, series, onMoveReorderItemDown) {
                                    { event: KeyEvent ->
                                        when {
                                            // Only key-down counts, so one press moves the item
                                            // once. Returning false passes key-ups and other keys
                                            // on to other handlers.
                                            event.type != KeyEventType.KeyDown -> false
                                            event.key == Key.DirectionUp -> {
                                                // Returning true consumes the arrow press, so it
                                                // does not also move focus.
                                                onMoveReorderItemUp(series)
                                                true
                                            }
                                            event.key == Key.DirectionDown -> {
                                                onMoveReorderItemDown(series)
                                                true
                                            }
                                            else -> false
                                        }
                                    }
                                }
                            )
                    )
                } else base
            }
            .let { base ->
                if (showSearchBarState.value) {
                    // While the search bar is shown, no card takes initialFocusRequester.
                    base
                } else {
                    base.then(
                        if (series.id == initialGridSeriesId) {
                            // Only the card whose id equals initialGridSeriesId is attached. If
                            // that id is null or not in items, no card is.
                            Modifier.focusRequester(initialFocusRequester)
                        } else {
                            Modifier
                        }
                    )
                }
            }
        // uiState and isDragging are remember keys, so the lambda always acts on the current mode
        // and drag state.
        val clickAction: () -> Unit = remember(uiState, isDragging, series, isLocked, onProtectedSeriesClick, onSeriesClick) {
            {
                if (uiState.isReorderMode) {
                    // In reorder mode, clicking the dragged card drops it. Clicking any other card
                    // picks it and replaces the previous pick.
                    draggingSeriesState.value = if (isDragging) null else series
                } else if (isLocked) {
                    onProtectedSeriesClick(series)
                } else {
                    onSeriesClick(series)
                }
            }
        }
        // Long presses are ignored in reorder mode, so the dialog only opens while browsing.
        val longClickAction: () -> Unit = remember(uiState, onShowDialog, series) {
            {
                if (!uiState.isReorderMode) {
                    onShowDialog(series)
                }
            }
        }
        SeriesCard(
            series = series,
            onClick = clickAction,
            modifier = cardModifier,
            onLongClick = longClickAction,
            isLocked = isLocked,
            isDragging = isDragging,
            isReorderMode = reorderMode,
        )
    }
}
