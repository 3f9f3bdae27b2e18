/*
 * Exposes the wildcard summary page fetch for a Stalker category under an AsResult name,
 * delegating entirely to the recovery-aware fetch.
 */
package com.bririro.data.sync

import com.bririro.data.remote.stalker.StalkerPagedResult
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result

internal suspend fun SyncManager.fetchStalkerWildcardSummaryPageAsResult(
    api: StalkerProvider,
    contentType: ContentType,
    categoryId: Long,
    page: Int
): Result<StalkerPagedResult<Any>> {
    // Arguments pass through unchanged.
    return fetchStalkerWildcardSummaryPageWithRecovery(api, contentType, categoryId, page)
}
