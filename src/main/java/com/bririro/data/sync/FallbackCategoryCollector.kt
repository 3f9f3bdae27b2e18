/*
 * Gathers category entities for one provider and content type from per-item records, merging
 * duplicates by category id. Each record call builds a candidate, using a placeholder name when
 * none is usable, and merges it into any earlier entry for that id. entities() then returns the
 * merged categories in first-seen order.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.util.AdultContentClassifier
import com.bririro.domain.model.ContentType

class FallbackCategoryCollector(
    private val providerId: Long,
    private val type: ContentType
) {
    private val categories = linkedMapOf<Long, CategoryEntity>()

    fun record(categoryId: Long?, categoryName: String?, isAdult: Boolean) {
        // Records without a category id are dropped.
        val safeCategoryId = categoryId ?: return
        // Null, empty or whitespace-only names become "Category <id>".
        val resolvedName = categoryName?.trim().takeUnless { it.isNullOrEmpty() } ?: "Category $safeCategoryId"
        val candidate = CategoryEntity(
            categoryId = safeCategoryId,
            name = resolvedName,
            parentId = 0L,
            type = type,
            providerId = providerId,
            isAdult = isAdult || AdultContentClassifier.isAdultCategoryName(resolvedName)
        )
        // Once any record marks a category adult or protected, the merged entry stays so.
        categories[safeCategoryId] = categories[safeCategoryId]?.let { existing ->
            existing.copy(
                name = preferredCategoryName(existing.name, candidate.name, safeCategoryId),
                isAdult = existing.isAdult || candidate.isAdult,
                isUserProtected = existing.isUserProtected || candidate.isUserProtected
            )
        } ?: candidate
    }

    fun entities(): List<CategoryEntity> = categories.values.toList()

    private fun preferredCategoryName(currentName: String, candidateName: String, categoryId: Long): String {
        val fallbackName = "Category $categoryId"
        // A real name replaces the placeholder, and the first real name seen is kept over later
        // ones.
        return when {
            currentName == fallbackName && candidateName != fallbackName -> candidateName
            currentName != fallbackName -> currentName
            else -> candidateName
        }
    }
}
