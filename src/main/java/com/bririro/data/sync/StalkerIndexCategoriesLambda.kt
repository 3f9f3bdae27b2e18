/*
 * Builds the category list used when indexing one provider's content type.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.domain.model.ContentType

private suspend fun stalkerIndexCategories(
    manager: SyncManager,
    providerId: Long,
    type: ContentType
): List<CategoryEntity> = manager.allVisibleStalkerIndexCategories(
    providerId,
    type,
    manager.categoryDao.getByProviderAndTypeSync(providerId, type.name)
)
