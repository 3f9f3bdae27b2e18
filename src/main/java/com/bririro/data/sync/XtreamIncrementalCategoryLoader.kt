/*
 * Loads the stored categories for a provider and content type through the category DAO, using the
 * content type's enum name as the type key.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.domain.model.ContentType

private class XtreamIncrementalCategoryLoader(
    private val manager: SyncManager
) : suspend (Long, ContentType) -> List<CategoryEntity> {
    override suspend fun invoke(providerId: Long, type: ContentType): List<CategoryEntity> = manager.categoryDao.getByProviderAndTypeSync(providerId, type.name)
}
