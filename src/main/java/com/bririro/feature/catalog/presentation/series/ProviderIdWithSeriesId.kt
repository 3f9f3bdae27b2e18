/*
 * Pairs a provider's id with a series id; a null receiver gives a null first element.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.LegacyProvider

internal suspend fun LegacyProvider?.providerIdWithSeriesId(seriesId: Long?): Pair<Long?, Long?> =
    this?.id to seriesId
