/*
 * Builds the presented series from the settings, then keeps at most previewLimit items from the
 * front.
 */
package com.bririro.data.repository

import com.bririro.data.util.SeriesPresentationSettings
import com.bririro.data.util.buildPresentedSeries
import com.bririro.domain.model.Series

internal object TopRatedPreviewLimiter {
    fun present(
        series: List<Series>,
        presentationSettings: SeriesPresentationSettings,
        previewLimit: Int
    ): List<Series> {
        // take returns an empty list for 0 and throws for a negative limit.
        return buildPresentedSeries(series, presentationSettings).take(previewLimit)
    }
}
