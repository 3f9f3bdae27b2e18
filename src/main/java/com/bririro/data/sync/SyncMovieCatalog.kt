/*
 * Movie counterpart of the live sync: optional category apply, movie upsert, then movie full-text
 * rebuild, with no hook.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity

internal suspend fun syncMovieCatalog(
    categories: List<CategoryEntity>?,
    store: SyncCatalogStore,
    providerId: Long,
    sessionId: Long
) {
    categories?.let {
        store.applyCategories(providerId, sessionId, "MOVIE", false)
    }
    store.upsertMovies(providerId, sessionId)
    store.catalogSyncDao.rebuildMovieFts()
}
