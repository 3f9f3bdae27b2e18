/*
 * Tap action for one series card. In reorder mode it picks or drops the series for dragging;
 * otherwise it opens the series through the protected or normal callback.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.runtime.MutableState
import com.bririro.domain.model.Series

internal class ReorderTapHandler(
    private val uiState: SeriesUiState,
    private val isDraggingThis: Boolean,
    private val series: Series,
    private val isLocked: Boolean,
    private val onProtectedSeriesClick: (Series) -> Unit,
    private val onSeriesClick: (Series) -> Unit,
    private val draggingSeriesState: MutableState<Series?>
) : () -> Unit {
    override fun invoke() {
                                    if (uiState.isReorderMode) {
                                        // Toggles the drag selection: if this series was being
                                        // dragged when the handler was built, the state becomes
                                        // null; otherwise it becomes this series.
                                        draggingSeriesState.value = series.takeUnless { isDraggingThis }
                                    } else if (isLocked) {
                                        onProtectedSeriesClick(series)
                                    } else {
                                        onSeriesClick(series)
                                    }
    }
}
