/*
 * Copies its five browse inputs unchanged into one SelectedMovieBrowseSelection, with no
 * validation, so a negative loadLimit or an empty query passes through exactly as given.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.LibraryFilterType
import com.bririro.domain.model.LibrarySortBy

internal class BrowseSelectionCombiner {
    suspend operator fun invoke(
        selectedCategory: String,
        loadLimit: Int,
        query: String,
        filterType: LibraryFilterType,
        sortBy: LibrarySortBy
    ): SelectedMovieBrowseSelection {
        return SelectedMovieBrowseSelection(
            selectedCategory = selectedCategory,
            loadLimit = loadLimit,
            query = query,
            filterType = filterType,
            sortBy = sortBy
        )
    }
}
