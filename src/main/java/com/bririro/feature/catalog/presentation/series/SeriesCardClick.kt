/*
 * Binds one series and its lock flag to a no-argument click: a locked series goes to the protected
 * handler, otherwise the normal handler.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

/* synthetic */ class SeriesCardClick(
    private val isLocked: Boolean,
    private val onProtectedSeriesClick: (Series) -> Unit,
    private val series: Series,
    private val onSeriesClick: (Series) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (isLocked) onProtectedSeriesClick(series) else onSeriesClick(series)
    }
}
