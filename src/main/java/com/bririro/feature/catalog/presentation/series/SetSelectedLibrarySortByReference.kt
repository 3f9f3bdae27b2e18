/*
 * Wraps a SeriesViewModel as a function that passes a LibrarySortBy to its
 * setSelectedLibrarySortBy method.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.LibrarySortBy

private class SetSelectedLibrarySortByReference(
    private val receiver: SeriesViewModel
) : (LibrarySortBy) -> Unit {
    override fun invoke(sortBy: LibrarySortBy) {
        receiver.setSelectedLibrarySortBy(sortBy)
    }
}
