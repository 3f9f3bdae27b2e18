/*
 * Turns category entities and count rows into the domain category list: each entity takes its
 * count, level 3 or higher drops adult and user-protected categories, and lower levels clear the
 * protected flag on deduplicated ids. An all-channels entry that sums the kept counts goes first.
 */
package com.bririro.data.repository

import androidx.tracing.Trace
import com.bririro.data.local.entity.CategoryCount
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType

internal suspend fun buildChannelCategories(
    entities: List<CategoryEntity>,
    counts: List<CategoryCount>,
    currentParentalControlLevel: Int,
    deduplicatedCategoryIds: Set<Long>
): List<Category> {
    // The section is closed in finally, even when mapping throws.
    Trace.beginSection("BririRo.CategoryFlow.Build")
    try {
        // A duplicate category id keeps the count from its last row.
        val countMap = buildMap(counts.size.coerceAtLeast(16)) {
            counts.forEach { category ->
                put(category.categoryId, category.item_count)
            }
        }
        // Entities without a count row get 0.
        val resolvedCategories = entities.map { entity ->
            val count = countMap[entity.categoryId] ?: 0
            entity.toDomain().copy(count = count)
        }

        val parentalFiltered = if (currentParentalControlLevel >= 3) {
            resolvedCategories.filter { !it.isAdult && !it.isUserProtected }
        } else {
            resolvedCategories
        }

        val dedupedAware = parentalFiltered.map { category ->
            if (currentParentalControlLevel < 3 && deduplicatedCategoryIds.contains(category.id)) {
                category.copy(isUserProtected = false)
            } else {
                category
            }
        }

        // The sum covers only the kept categories, so counts 3 and 5 with the 5 filtered out give
        // 3.
        val allFavoritesCategory = Category(
            id = -1000000L,
            name = "All Channels",
            type = ContentType.LIVE,
            count = dedupedAware.sumOf { it.count }
        )

        return dedupedAware.toMutableList().apply {
            add(0, allFavoritesCategory)
        }
    } finally {
        Trace.endSection()
    }
}
