/*
 * Applies live categories if given, upserts channels, rebuilds channel search, then runs the
 * caller's hook.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity

internal suspend fun syncLiveCatalog(
    categories: List<CategoryEntity>?,
    store: SyncCatalogStore,
    providerId: Long,
    sessionId: Long,
    afterCatalogApply: suspend () -> Unit
) {
    // Only null skips this; an empty list still applies.
    categories?.let {
        store.applyCategories(providerId, sessionId, "LIVE", false)
    }
    store.upsertChannels(providerId, sessionId)
    store.catalogSyncDao.rebuildChannelFts()
    afterCatalogApply()
}
