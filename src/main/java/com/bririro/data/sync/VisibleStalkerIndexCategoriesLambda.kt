/*
 * Passes a content type, its persisted categories and a remote provider to the manager, returning
 * the category list it gives back.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.ContentType

/**
 * Unlike the provider-id variant, the caller supplies the persisted categories instead of loading
 * them here.
 */
private suspend fun visibleStalkerIndexCategories(
    manager: SyncManager,
    type: ContentType,
    persistedCategories: List<CategoryEntity>,
    provider: StalkerProvider
): List<CategoryEntity> = manager.visibleStalkerIndexCategories(
    type,
    persistedCategories,
    provider
)
