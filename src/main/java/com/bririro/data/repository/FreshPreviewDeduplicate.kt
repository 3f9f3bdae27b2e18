/*
 * Runs series through buildPresentedSeries with the given settings and keeps at most limit
 * results, so a limit of 10 yields ten or fewer.
 */
package com.bririro.data.repository

import com.bririro.data.util.SeriesPresentationSettings
import com.bririro.data.util.buildPresentedSeries
import com.bririro.domain.model.Series

internal class FreshPreviewDeduplicate(private val limit: Int) :
    (List<Series>, SeriesPresentationSettings) -> List<Series> {
    override fun invoke(
        series: List<Series>,
        settings: SeriesPresentationSettings
    ): List<Series> {
        return buildPresentedSeries(series, settings).take(limit)
    }
}
