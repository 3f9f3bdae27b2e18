/*
 * A callback that passes the query string unchanged to the view model's setSearchQuery.
 */
package com.bririro.feature.catalog.presentation.vod

internal class VodSetSearchQueryAction(
    private val viewModel: VodViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        viewModel.setSearchQuery(p1)
    }
}
