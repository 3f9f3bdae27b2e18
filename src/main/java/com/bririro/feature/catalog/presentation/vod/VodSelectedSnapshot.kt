/*
 * Filters and sorts a category's catalog through the model's browse rules and watch history, then
 * keeps the first previewLimit items and records the full filtered count.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.Category
import com.bririro.domain.model.LibraryFilterType
import com.bririro.domain.model.LibrarySortBy
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.VodCatalogItem
import com.bririro.domain.model.VodCategoryHydration

internal fun buildSelectedSnapshot(
    model: VodViewModel,
    filterType: LibraryFilterType,
    sortBy: LibrarySortBy,
    query: String,
    category: Category,
    previewLimit: Int,
    catalog: List<VodCatalogItem>,
    hydration: VodCategoryHydration?,
    watchHistory: List<PlaybackHistory>
): SelectedVodSnapshot {
    val filtered = model.applyBrowse(
        catalog,
        watchHistory,
        filterType,
        sortBy,
        query
    )
    // For example, 40 matching items with previewLimit 12 give 12 items and a count of 40.
    return SelectedVodSnapshot(
        category,
        filtered.take(previewLimit),
        filtered.size,
        hydration
    )
}
