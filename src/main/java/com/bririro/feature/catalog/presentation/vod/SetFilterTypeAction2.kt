/*
 * Forwards each chosen filter type to the view model, behaving the same as SetFilterTypeAction.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.LibraryFilterType

internal class SetFilterTypeAction2(
    private val viewModel: VodViewModel
) : (LibraryFilterType) -> Unit {
    override fun invoke(filterType: LibraryFilterType) = viewModel.setSelectedLibraryFilterType(filterType)
}
