/*
 * Renders one cell of a lazy series grid by index, combining lock state, reorder dragging, key
 * handling and initial focus into a SeriesCard. draggingSeries and showSearchBar are shared
 * MutableState read during composition. A change to either one recomposes the cell. The
 * draggingSeries state is also handed to the tap handler. Handler objects are remembered against
 * the values they capture, so they are rebuilt only when those values change.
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
import androidx.compose.ui.input.key.onKeyEvent

import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.components.SeriesCard

/* synthetic */ class SeriesVodClassicGridItem(
    private val items: List<*>,
    private val isSeriesLocked: (Series) -> Boolean,
    private val uiState: SeriesUiState,
    private val onMoveReorderItemUp: (Series) -> Unit,
    private val onMoveReorderItemDown: (Series) -> Unit,
    private val initialGridSeriesId: Long?,
    private val initialFocusRequester: FocusRequester,
    private val onProtectedSeriesClick: (Series) -> Unit,
    private val onSeriesClick: (Series) -> Unit,
    private val onShowDialog: (Series) -> Unit,
    private val draggingSeries: MutableState<Series?>,
    private val showSearchBar: MutableState<Boolean>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
            // The cast throws ClassCastException if the list holds anything other than a Series at
            // this index.
            val series = items[index] as Series
            val isLocked = isSeriesLocked(series)
            // The check compares the dragged series with this one through equals, so a null
            // draggingSeries marks no cell as dragging.
            val isDragging = draggingSeries.value == series
            val reorderModeEnabled = uiState.isReorderMode
            // Key events are attached only to the cell being dragged, so the other cells do not
            // take reorder key input.
            val reorderInputModifier = if (isDragging) {
                Modifier.onKeyEvent(remember(onMoveReorderItemUp, series, onMoveReorderItemDown) {
                    ReorderKeyHandler(onMoveReorderItemUp, series, onMoveReorderItemDown)
                })
            } else {
                Modifier
            }
            // aspectRatio takes width over height. A 300 px wide cell therefore gets 450 px of
            // height. The reorder key modifier is chained after the sizing.
            val gridItemModifier =
                Modifier.fillMaxWidth()
                    .aspectRatio(0.6666667f) then
                    reorderInputModifier
            // While the search bar is shown, no grid card requests initial focus. Otherwise only
            // the card whose id matches initialGridSeriesId does. A null id matches nothing.
            val initialFocusModifier =
                if (!showSearchBar.value) {
                    if (initialGridSeriesId != null && series.id == initialGridSeriesId) {
                        Modifier.focusRequester(initialFocusRequester)
                    } else {
                        Modifier
                    }
                } else {
                    Modifier
                }
            // isDragging is a key, so the tap handler is recreated when this cell starts or stops
            // being dragged. draggingSeries is not a key because it is the same state object each
            // time.
            val onClick = remember(uiState, isDragging, series, isLocked, onProtectedSeriesClick, onSeriesClick) {
                ReorderTapHandler(uiState, isDragging, series, isLocked, onProtectedSeriesClick, onSeriesClick, draggingSeries)
            }
            // uiState is a key, so a change to the UI state, such as toggling reorder mode, gives
            // the long-press handler a fresh value.
            val onLongClick = remember(uiState, onShowDialog, series) { ReorderAwareDialogHandler(uiState, onShowDialog, series) }
            SeriesCard(
                series = series,
                onClick = onClick,
                modifier = gridItemModifier then initialFocusModifier,
                onLongClick = onLongClick,
                isLocked = isLocked,
                isReorderMode = reorderModeEnabled,
                isDragging = isDragging,
            )
    }
}
