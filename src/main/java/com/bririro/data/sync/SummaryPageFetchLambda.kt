/*
 * Fetches one summary page for a category and page number through the manager's recovering fetch.
 */
package com.bririro.data.sync

import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider

private suspend fun fetchSummaryPage(
    manager: SyncManager,
    api: StalkerProvider,
    contentType: ContentType,
    categoryId: Long,
    page: Int,
    provider: LegacyProvider
) = manager.fetchStalkerSummaryPageWithRecovery(
    api,
    contentType,
    categoryId,
    page,
    provider.catalogLayout == CatalogLayout.SPLIT
)
