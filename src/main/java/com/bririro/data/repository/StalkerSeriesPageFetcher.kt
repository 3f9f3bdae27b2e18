/*
 * Chooses which Stalker call fetches one page of a category's series, based on the provider's
 * stored catalog layout.
 */
package com.bririro.data.repository

import com.bririro.data.remote.stalker.StalkerPagedResult
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Result
import com.bririro.domain.model.Series

internal object StalkerSeriesPageFetcher {
    suspend fun fetch(
        provider: LegacyProvider,
        stalkerProvider: StalkerProvider,
        categoryId: Long,
        page: Int
    ): Result<StalkerPagedResult<Series>> =
        if (provider.catalogLayout == CatalogLayout.SPLIT && provider.catalogLayoutDetectionVersion > 0) {
            // The native listing is used only when the layout is SPLIT and
            // catalogLayoutDetectionVersion is positive.
            stalkerProvider.getNativeSeriesListPage(categoryId, page)
        } else {
            // Any other layout, or SPLIT with a version of 0 or below, falls back to the general
            // listing.
            stalkerProvider.getSeriesListPage(categoryId, page)
        }
}
