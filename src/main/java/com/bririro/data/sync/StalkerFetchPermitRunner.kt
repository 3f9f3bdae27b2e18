/*
 * Fetches one page of Stalker content for a given type, category and page number, and returns the
 * typed Result. The fetch runs inside the block that is passed to
 * SyncManager.withStalkerFetchPermit.
 */
package com.bririro.data.sync

import com.bririro.data.remote.stalker.StalkerPagedResult
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Result

private class StalkerFetchPermitRunner(private val manager: SyncManager) {
    suspend operator fun invoke(
        provider: LegacyProvider,
        stalkerProvider: StalkerProvider,
        type: ContentType,
        categoryId: Long,
        page: Int
    ): Result<StalkerPagedResult<*>> {
        return manager.withStalkerFetchPermit(
            provider,
            type,
            categoryId,
            page
        ) {
            // This block's Result goes to withStalkerFetchPermit, which decides whether and when
            // the block runs. The manager itself is passed as the service.
            fetchStalkerPage(
                service = manager,
                stalkerProvider = stalkerProvider,
                type = type,
                categoryId = categoryId,
                page = page
            )
        }
    }
}
