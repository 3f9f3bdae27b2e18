/*
 * Renders a series as a SeriesCard and passes the tapped series back through onSeriesClick.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.bririro.domain.model.Series
import com.bririro.feature.catalog.R
import com.bririro.feature.catalog.presentation.components.SeriesCard

@Composable
private fun DashboardSeriesCardItemAlt(
    series: Series,
    onSeriesClick: (Series) -> Unit
) {
    // The release-year slot falls back to the dashboard_updated_series_badge string whenever
    // series.releaseDate is null.
    SeriesCard(
        series = series,
        onClick = { onSeriesClick(series) },
        releaseYearOverride = series.releaseDate ?: stringResource(R.string.dashboard_updated_series_badge)
    )
}
