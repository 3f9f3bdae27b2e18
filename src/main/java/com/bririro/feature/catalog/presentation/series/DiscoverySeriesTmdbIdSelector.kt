/*
 * Maps a series to its tmdbId, which is null when the series has none.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal object DiscoverySeriesTmdbIdSelector : (Series) -> Long? {
    override fun invoke(series: Series): Long? = series.tmdbId
}
