/*
 * Applies a provider's staged series session to the live catalog: supplied categories first, then
 * series, then the series full-text index rebuild.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity

internal suspend fun SyncCatalogStore.applyStagedSeriesCatalog(
    categories: List<CategoryEntity>?,
    providerId: Long,
    sessionId: Long,
    afterCatalogApply: suspend () -> Unit
) {
    categories?.let { stageCategories(providerId, sessionId, it) }
    // A null category list skips both staging and applying categories.
    if (categories != null) {
        applyCategories(providerId, sessionId, "SERIES")
    }
    applySeries(providerId, sessionId)
    catalogSyncDao.rebuildSeriesFts()
    // The callback runs only after the index rebuild has finished.
    afterCatalogApply()
}
