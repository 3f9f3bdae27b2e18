/*
 * Wraps a SeriesViewModel as a function that passes a LibraryFilterType to its
 * setSelectedLibraryFilterType method.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.LibraryFilterType

private class SetSelectedLibraryFilterTypeReference(
    private val receiver: SeriesViewModel
) : (LibraryFilterType) -> Unit {
    override fun invoke(filterType: LibraryFilterType) {
        receiver.setSelectedLibraryFilterType(filterType)
    }
}
