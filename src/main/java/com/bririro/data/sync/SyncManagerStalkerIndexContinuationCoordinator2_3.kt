/*
 * Narrows a provider's stored categories to the ones the Stalker index should visit. The filtering
 * is done in two SyncManager passes, with the first pass's output feeding the second.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.ContentType

private class SyncManagerStalkerIndexContinuationCoordinator2_3(
    private val syncManager: SyncManager
) : suspend (Long, ContentType, List<CategoryEntity>, StalkerProvider) -> List<CategoryEntity> {
    override suspend fun invoke(
        providerId: Long,
        type: ContentType,
        categories: List<CategoryEntity>,
        sourceProvider: StalkerProvider
    ): List<CategoryEntity> {
        // The first pass uses only stored data: provider id, type and the given categories.
        val allVisible = syncManager.allVisibleStalkerIndexCategories(providerId, type, categories)
        // The second pass also consults the live source provider, and it only sees categories that
        // survived the first pass.
        return syncManager.visibleStalkerIndexCategories(type, allVisible, sourceProvider)
    }
}
