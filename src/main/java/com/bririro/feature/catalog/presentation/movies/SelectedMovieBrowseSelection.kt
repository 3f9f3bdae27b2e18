/*
 * Groups the current movie browse choices into one immutable value that compares equal field by
 * field.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.LibraryFilterType
import com.bririro.domain.model.LibrarySortBy

internal data class SelectedMovieBrowseSelection(
    val selectedCategory: String?,
    val loadLimit: Int,
    val query: String,
    val filterType: LibraryFilterType,
    val sortBy: LibrarySortBy
)
