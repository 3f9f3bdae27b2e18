/*
 * Narrows the full movie category list to categories that are pinned, not hidden by the user, and
 * not blocked by the view model's parental check at the given level.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Category

internal class PinnedMovieCategoriesFilter(
    private val pinnedIds: Set<Long>,
    private val viewModel: DashboardViewModel
) {
    operator fun invoke(
        categories: List<Category>,
        hiddenCategoryIds: Set<Long>,
        parentalLevel: Int
    ): List<Category> {
        // A pinned id with no matching category produces nothing.
        return categories.filter { category ->
            category.id in pinnedIds &&
                category.id !in hiddenCategoryIds &&
                !viewModel.shouldHideVodCategoryFromHome(category, parentalLevel)
        }
    }
}
