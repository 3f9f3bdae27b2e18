/*
 * A step that hands a category list to store.stageCategories under the provider and session ids.
 * The list is non-null, so callers check for null first.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity

internal class StagingCategoriesStep(
    private val store: SyncCatalogStore,
    private val providerId: Long,
    private val sessionId: Long,
    private val categories: List<CategoryEntity>
) {
    suspend operator fun invoke() {
        store.stageCategories(providerId, sessionId, categories)
    }
}
