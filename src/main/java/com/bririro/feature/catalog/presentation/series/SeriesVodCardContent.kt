/*
 * Draws one series card in a composable slot, working out its lock state, initial focus and click
 * callbacks. isSeriesLocked runs again on every recomposition. Only a card whose id equals
 * fallbackSeriesId gets the shared FocusRequester. The click and long-click objects are remembered
 * against their inputs, so the card gets the same instances until one of those inputs changes.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.components.SeriesCard

/* synthetic */ class SeriesVodCardContent(
    private val isSeriesLocked: (Series) -> Boolean,
    private val fallbackSeriesId: Long?,
    private val initialFocusRequester: FocusRequester,
    private val onProtectedSeriesClick: (Series) -> Unit,
    private val onSeriesClick: (Series) -> Unit,
    private val onShowDialog: (Series) -> Unit,
) : @Composable (Series) -> Unit {
    @Composable
    override fun invoke(
        series: Series,
    ) {
        val isLocked = isSeriesLocked(series)
        // A null fallbackSeriesId skips the id comparison, so no card attaches the requester.
        val cardFocusModifier =
            if (fallbackSeriesId != null && series.id == fallbackSeriesId) {
                Modifier.focusRequester(initialFocusRequester)
            } else {
                Modifier
            }
        // Keying on isLocked rebuilds the handler when the lock state flips, so a tap follows the
        // current lock state.
        val onClick = remember(isLocked, onProtectedSeriesClick, series, onSeriesClick) {
            SeriesCardClick(isLocked, onProtectedSeriesClick, series, onSeriesClick)
        }
        val onLongClick = remember(onShowDialog, series) { SeriesInfoClick(onShowDialog, series) }
        SeriesCard(series, onClick, cardFocusModifier, onLongClick, isLocked)
    }
}
