/*
 * Series counterpart: categories applied unless null, series upserted, then the series full-text
 * index rebuilt after the writes.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity

internal suspend fun syncSeriesCatalog(
    categories: List<CategoryEntity>?,
    store: SyncCatalogStore,
    providerId: Long,
    sessionId: Long
) {
    categories?.let {
        store.applyCategories(providerId, sessionId, "SERIES", false)
    }
    store.upsertSeries(providerId, sessionId)
    store.catalogSyncDao.rebuildSeriesFts()
}
