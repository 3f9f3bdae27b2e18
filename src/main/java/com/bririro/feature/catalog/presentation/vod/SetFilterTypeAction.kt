/*
 * Turns filter-type selection into a function value that forwards each chosen filter to the view
 * model.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.LibraryFilterType

internal class SetFilterTypeAction(
    private val viewModel: VodViewModel
) : (LibraryFilterType) -> Unit {
    override fun invoke(filterType: LibraryFilterType) = viewModel.setSelectedLibraryFilterType(filterType)
}
