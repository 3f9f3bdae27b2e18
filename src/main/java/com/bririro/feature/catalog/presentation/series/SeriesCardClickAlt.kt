/*
 * Wraps a series tap as a no-argument callback that routes to onProtectedSeriesClick when isLocked
 * is true and to onSeriesClick otherwise.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

/* synthetic */ class SeriesCardClickAlt(
    private val isLocked: Boolean,
    private val onProtectedSeriesClick: (Series) -> Unit,
    private val series: Series,
    private val onSeriesClick: (Series) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (isLocked) onProtectedSeriesClick(series) else onSeriesClick(series)
    }
}
