/*
 * Captures one series so that invoking this callback passes it to onSeriesClick.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Series

private class SeriesClickActionAlt(
    private val onSeriesClick: (Series) -> Unit,
    private val series: Series
) : () -> Unit {
    override fun invoke() = onSeriesClick(series)
}
