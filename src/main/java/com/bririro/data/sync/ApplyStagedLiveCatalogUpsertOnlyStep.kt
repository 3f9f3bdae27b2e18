/*
 * Runs the same order as ApplyStagedLiveCatalogStep but calls the store directly without timing
 * labels. It passes false as the fourth argument to applyCategories and uses upsertChannels
 * instead of applyChannels.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity

internal class ApplyStagedLiveCatalogUpsertOnlyStep(
    private val categories: List<CategoryEntity>?,
    private val store: SyncCatalogStore,
    private val providerId: Long,
    private val sessionId: Long,
    private val afterCatalogApply: suspend () -> Unit
) {
    suspend operator fun invoke() {
        if (categories != null) {
            store.stageCategories(providerId, sessionId, categories)
        }
        if (categories != null) {
            store.applyCategories(providerId, sessionId, "LIVE", false)
        }
        store.upsertChannels(providerId, sessionId)
        store.catalogSyncDao.rebuildChannelFts()
        afterCatalogApply()
    }
}
