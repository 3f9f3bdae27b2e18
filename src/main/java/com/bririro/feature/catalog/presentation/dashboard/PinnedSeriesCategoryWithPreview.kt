/*
 * Makes a name-keyed preview row, filtering hidden series before taking 12 so hidden items don't
 * use up slots.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Category
import com.bririro.domain.model.Series

internal fun DashboardViewModel.pinnedSeriesCategoryWithPreview(
    category: Category,
    items: List<Series>,
    parentalLevel: Int
): Pair<String, List<Series>> {
    return category.name to items.filter { !shouldHideVodFromHome(it, parentalLevel) }.take(12)
}
