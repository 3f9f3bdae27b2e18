/*
 * Forwards each query to the view model, exactly like SetSearchQueryAction.
 */
package com.bririro.feature.catalog.presentation.vod

internal class SetSearchQueryAction2(
    private val viewModel: VodViewModel
) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.setSearchQuery(query)
}
