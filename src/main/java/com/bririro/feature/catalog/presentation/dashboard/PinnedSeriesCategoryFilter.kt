/*
 * Keeps, in input order, the categories that are pinned, not hidden, and allowed on home at this
 * parental level.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Category

internal fun DashboardViewModel.filterPinnedSeriesCategories(
    pinnedIds: Set<Long>,
    categories: List<Category>,
    hiddenIds: Set<Long>,
    parentalLevel: Int
): List<Category> {
    return categories.filter { pinnedIds.contains(it.id) && !hiddenIds.contains(it.id) && !shouldHideVodCategoryFromHome(it, parentalLevel) }
}
