/*
 * Click handler that opens the dialog for a series through onShowDialog and does nothing while the
 * screen is in reorder mode.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

private class ShowDialogClickAction(
    private val uiState: SeriesUiState,
    private val onShowDialog: (Series) -> Unit,
    private val series: Series,
) : () -> Unit {
    override fun invoke() {
        if (!uiState.isReorderMode) {
            onShowDialog(series)
        }
    }
}
