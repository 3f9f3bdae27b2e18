/*
 * Long-press action for one series that opens its dialog only when uiState is not in reorder mode.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal class ReorderAwareDialogHandler(
    private val uiState: SeriesUiState,
    private val onShowDialog: (Series) -> Unit,
    private val series: Series
) : () -> Unit {
    override fun invoke() {
        if (!uiState.isReorderMode) {
            onShowDialog(series)
        }
    }
}
