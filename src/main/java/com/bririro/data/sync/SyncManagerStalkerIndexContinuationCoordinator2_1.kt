/*
 * Loads the stored categories for one provider and content type through categoryDao. The type is
 * passed as its enum name, so ContentType.SERIES becomes the string "SERIES".
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.domain.model.ContentType

private class SyncManagerStalkerIndexContinuationCoordinator2_1(
    private val syncManager: SyncManager
) : suspend (Long, ContentType) -> List<CategoryEntity> {
    override suspend fun invoke(
        providerId: Long,
        type: ContentType
    ): List<CategoryEntity> = syncManager.categoryDao.getByProviderAndTypeSync(providerId, type.name)
}
