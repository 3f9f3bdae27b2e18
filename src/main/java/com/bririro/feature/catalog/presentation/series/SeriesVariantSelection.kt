/*
 * Saves the chosen series variant as the preferred one for its logical group, but only when the
 * group id is not blank. It then reloads details for that id under the current series' provider.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Series

internal suspend fun SeriesDetailViewModel.selectSeriesVariantAndReload(
    currentSeries: Series,
    rawSeriesId: Long
) {
    currentSeries.logicalGroupId.takeIf(String::isNotBlank)?.let { logicalKey ->
        preferencesRepository.setPreferredVodVariant(
            providerId = currentSeries.providerId,
            logicalGroupKey = logicalKey,
            selectedStreamId = rawSeriesId
        )
    }
    loadSeriesDetailsForProvider(
        providerId = currentSeries.providerId,
        seriesId = rawSeriesId
    )
}
