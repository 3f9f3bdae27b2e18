/*
 * Fetches one page of a Stalker category for indexing. The fetch runs inside
 * SyncManager.withStalkerFetchPermit, keyed by provider, type, category and page, and the wrapped
 * Result comes back to the caller.
 */
package com.bririro.data.sync

import com.bririro.data.remote.stalker.StalkerPagedResult
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Result

private class SyncManagerStalkerIncrementalIndexExecutor2_9(
    private val syncManager: SyncManager
) : suspend (LegacyProvider, StalkerProvider, ContentType, Long, Int) -> Result<StalkerPagedResult<*>> {
    override suspend fun invoke(
        provider: LegacyProvider,
        sourceProvider: StalkerProvider,
        type: ContentType,
        categoryId: Long,
        page: Int
    ): Result<StalkerPagedResult<*>> =
        syncManager.withStalkerFetchPermit(provider, type, categoryId, page) {
            // Only SERIES selects the series endpoint, and every other ContentType falls through
            // to the movie endpoint; for example, a LIVE type with category 7 and page 3 calls
            // getMoviesPageByCategory(7, 3).
            when (type) {
                ContentType.SERIES -> sourceProvider.getSeriesPageByCategory(categoryId, page)
                else -> sourceProvider.getMoviesPageByCategory(categoryId, page)
            }
        }
}
