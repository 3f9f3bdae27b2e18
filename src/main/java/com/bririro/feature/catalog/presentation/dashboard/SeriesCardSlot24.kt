/*
 * Shows one series as a SeriesCard with a date label, and tapping the card passes that series to
 * onSeriesClick.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.R
import com.bririro.feature.catalog.presentation.components.SeriesCard

@Composable
private fun SeriesCardSlot24(
    series: Series,
    onSeriesClick: (Series) -> Unit
) {
    // When releaseDate is null, the dashboard_updated_series_badge string is shown in its place;
    // otherwise the series' own releaseDate is used.
    val seriesReleaseDate = series.releaseDate ?: stringResource(R.string.dashboard_updated_series_badge)
    SeriesCard(
        series = series,
        releaseDate = seriesReleaseDate,
        onClick = { onSeriesClick(series) }
    )
}
