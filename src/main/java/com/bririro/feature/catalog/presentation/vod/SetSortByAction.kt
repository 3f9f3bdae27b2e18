/*
 * Forwards each chosen sort order to the view model as a function value.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.LibrarySortBy

internal class SetSortByAction(
    private val viewModel: VodViewModel
) : (LibrarySortBy) -> Unit {
    override fun invoke(sortBy: LibrarySortBy) = viewModel.setSelectedLibrarySortBy(sortBy)
}
