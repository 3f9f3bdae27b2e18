/*
 * Filters hidden category ids out of a list and orders the rest by the selected sort mode,
 * comparing names case-insensitively; DEFAULT keeps the input order.
 */
package com.bririro.domain.policy

import com.bririro.domain.model.Category
import com.bririro.domain.model.CategorySortMode

fun applyProviderCategoryDisplayPreferences(
    categories: List<Category>,
    hiddenCategoryIds: Set<Long>,
    sortMode: CategorySortMode
): List<Category> {
    val visibleCategories = categories.filterNot { it.id in hiddenCategoryIds }
    return when (sortMode) {
        CategorySortMode.DEFAULT -> visibleCategories
        CategorySortMode.TITLE_ASC -> visibleCategories.sortedBy { it.name.lowercase() }
        CategorySortMode.TITLE_DESC -> visibleCategories.sortedByDescending { it.name.lowercase() }
        // Ties on count fall back to ascending lowercase name, so counts 5 "b", 5 "A", 9 "c" come
        // out as c, A, b.
        CategorySortMode.COUNT_DESC -> visibleCategories.sortedWith(
            compareByDescending<Category> { it.count }.thenBy { it.name.lowercase() }
        )
        CategorySortMode.COUNT_ASC -> visibleCategories.sortedWith(
            compareBy<Category> { it.count }.thenBy { it.name.lowercase() }
        )
    }
}
