/*
 * Routes a series tap straight to onSeriesClick, or parks it as pending and opens the PIN dialog
 * when a PIN is required.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.runtime.MutableState
import com.bririro.domain.model.Series

private class SeriesClickGate(
    private val onSeriesClick: (Series) -> Unit,
    private val pendingSeriesState: MutableState<Series?>,
    private val showPinDialogState: MutableState<Boolean>
) : (Series, Boolean) -> Unit {
    override fun invoke(seriesItem: Series, requiresPin: Boolean) {
        if (requiresPin) {
            // The series is stored so submitPin can unlock and open it once the PIN is verified.
            pendingSeriesState.value = seriesItem
            showPinDialogState.value = true
        } else {
            onSeriesClick(seriesItem)
        }
    }
}
