/*
 * Applies a provider's staged movie session to the live catalog: supplied categories first, then
 * movies, then the movie full-text index rebuild.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity

internal suspend fun SyncCatalogStore.applyStagedMovieCatalog(
    categories: List<CategoryEntity>?,
    providerId: Long,
    sessionId: Long,
    afterCatalogApply: suspend () -> Unit
) {
    categories?.let { stageCategories(providerId, sessionId, it) }
    // A null category list skips both staging and applying categories.
    if (categories != null) {
        applyCategories(providerId, sessionId, "MOVIE")
    }
    applyMovies(providerId, sessionId)
    catalogSyncDao.rebuildMovieFts()
    // The callback runs only after the index rebuild has finished.
    afterCatalogApply()
}
