/*
 * Merges a staged series session into the live catalog by upserting series, with category pruning
 * turned off, then rebuilds the series full-text index.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity

internal suspend fun SyncCatalogStore.applyStagedSeriesCatalogUpsertOnly(
    categories: List<CategoryEntity>?,
    providerId: Long,
    sessionId: Long
) {
    categories?.let { stageCategories(providerId, sessionId, it) }
    if (categories != null) {
        applyCategories(providerId, sessionId, "SERIES", pruneMissing = false)
    }
    // Upserting here, unlike applySeries, keeps this path additive.
    upsertSeries(providerId, sessionId)
    catalogSyncDao.rebuildSeriesFts()
}
