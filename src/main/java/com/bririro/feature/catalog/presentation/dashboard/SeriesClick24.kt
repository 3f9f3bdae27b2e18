/*
 * A no-argument click action that forwards the series given at construction to onSeriesClick.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Series

private class SeriesClick24(
    private val onSeriesClick: (Series) -> Unit,
    private val series: Series
) : () -> Unit {
    override fun invoke() {
        onSeriesClick(series)
    }
}
