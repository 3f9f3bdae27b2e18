/*
 * Forwards each search query string unchanged to the view model.
 */
package com.bririro.feature.catalog.presentation.vod

internal class SetSearchQueryAction(
    private val viewModel: VodViewModel
) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.setSearchQuery(query)
}
