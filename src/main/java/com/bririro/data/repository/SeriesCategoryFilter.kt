/*
 * Maps category entities to domain categories and, when the adult mode value is 3 or higher, drops
 * those marked adult or user protected.
 */
package com.bririro.data.repository

import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Category

internal class SeriesCategoryFilter : suspend (List<com.bririro.data.local.entity.CategoryEntity>, Int) -> List<Category> {
    override suspend fun invoke(categories: List<com.bririro.data.local.entity.CategoryEntity>, effectiveAdultMode: Int): List<Category> {
        return categories.map { it.toDomain() }.let { all ->
            if (effectiveAdultMode >= 3) all.filter { !it.isAdult && !it.isUserProtected } else all
        }
    }
}
