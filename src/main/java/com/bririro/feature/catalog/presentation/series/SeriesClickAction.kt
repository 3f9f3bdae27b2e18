/*
 * Decides what a click on a series tile does. In reorder mode it toggles the drag selection in
 * draggingSeriesDelegate. Otherwise it opens the series.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.runtime.MutableState

import com.bririro.domain.model.Series

private class SeriesClickAction(
    private val uiState: SeriesUiState,
    private val isDraggingThis: Boolean,
    private val series: Series,
    private val isLocked: Boolean,
    private val onProtectedSeriesClick: (Series) -> Unit,
    private val onSeriesClick: (Series) -> Unit,
    private val draggingSeriesDelegate: MutableState<Series?>,
) : () -> Unit {
    override fun invoke() {
        if (uiState.isReorderMode) {
            // In reorder mode a click toggles which series is being dragged
            draggingSeriesDelegate.value = if (isDraggingThis) null else series
        } else if (isLocked) {
            // Reorder mode is checked first, so a locked tile can still be picked for dragging.
            onProtectedSeriesClick(series)
        } else {
            onSeriesClick(series)
        }
    }
}
