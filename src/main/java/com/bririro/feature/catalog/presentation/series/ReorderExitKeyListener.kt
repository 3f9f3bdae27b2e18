/*
 * Consumes a Back key press while the series screen is in reorder mode by clearing the dragged
 * series and then calling onDismissReorder.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

import com.bririro.domain.model.Series

internal class ReorderExitKeyListener(
    private val uiState: SeriesUiState,
    private val onDismissReorder: () -> Unit,
    private val draggingSeriesDelegate: MutableState<Series?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Outside reorder mode, or for any other key or action, returns false so normal Back
        // handling runs.
        if (!uiState.isReorderMode ||
            event.action != android.view.KeyEvent.ACTION_DOWN ||
            event.keyCode != android.view.KeyEvent.KEYCODE_BACK
        ) return false
        // Clears the drag selection before onDismissReorder runs.
        draggingSeriesDelegate.value = null
        onDismissReorder()
        return true
    }
}
