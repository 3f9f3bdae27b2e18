/*
 * A callback that passes the chosen LibrarySortBy value unchanged to the view model's
 * setSelectedLibrarySortBy on each invocation.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.LibrarySortBy

internal class VodSetSortByAction(
    private val viewModel: VodViewModel,
) : (LibrarySortBy) -> Unit {
    override fun invoke(p1: LibrarySortBy) {
        viewModel.setSelectedLibrarySortBy(p1)
    }
}
