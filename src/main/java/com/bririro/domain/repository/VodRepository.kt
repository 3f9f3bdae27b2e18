package com.bririro.domain.repository

import com.bririro.domain.model.Category
import com.bririro.domain.model.VodCatalogItem
import com.bririro.domain.model.VodCategoryHydration
import kotlinx.coroutines.flow.Flow

/**
 * The unified VOD catalog, with movies and series in one list per category.
 */
interface VodRepository {
    fun getCategories(providerId: Long): Flow<List<Category>>

    fun getCategoryItems(providerId: Long, categoryId: Long): Flow<List<VodCatalogItem>>

    fun getCategoryPreview(providerId: Long, categoryId: Long, limit: Int): Flow<List<VodCatalogItem>>

    /**
     * Emits null while the category has no hydration record.
     */
    fun observeHydration(providerId: Long, categoryId: Long): Flow<VodCategoryHydration?>
}
