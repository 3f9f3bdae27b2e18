/*
 * Merges a staged movie session into the live catalog by upserting movies, with category pruning
 * turned off, then rebuilds the movie full-text index.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity

internal suspend fun SyncCatalogStore.applyStagedMovieCatalogUpsertOnly(
    categories: List<CategoryEntity>?,
    providerId: Long,
    sessionId: Long
) {
    categories?.let { stageCategories(providerId, sessionId, it) }
    if (categories != null) {
        applyCategories(providerId, sessionId, "MOVIE", pruneMissing = false)
    }
    // Upserting here, unlike applyMovies, keeps this path additive.
    upsertMovies(providerId, sessionId)
    catalogSyncDao.rebuildMovieFts()
}
