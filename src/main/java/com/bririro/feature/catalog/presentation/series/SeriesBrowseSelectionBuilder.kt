/*
 * Packs the current browse inputs into one SelectedSeriesBrowseSelection value, which
 * SeriesCategoryRequestBuilder reads when it builds the category request.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.LibraryFilterType
import com.bririro.domain.model.LibrarySortBy

private class SeriesBrowseSelectionBuilder {
    /**
     * The search text is stored under the name query; nothing is checked or defaulted, so a null
     * category passes through as null.
     */
    suspend operator fun invoke(
        selectedCategory: String?,
        loadLimit: Int,
        searchQuery: String,
        filterType: LibraryFilterType,
        sortBy: LibrarySortBy
    ): SelectedSeriesBrowseSelection = SelectedSeriesBrowseSelection(
        selectedCategory = selectedCategory,
        loadLimit = loadLimit,
        query = searchQuery,
        filterType = filterType,
        sortBy = sortBy
    )
}
