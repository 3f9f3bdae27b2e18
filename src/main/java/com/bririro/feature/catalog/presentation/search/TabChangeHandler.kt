/*
 * Forwards each selected SearchTab directly to the view model's onTabSelected.
 */
package com.bririro.feature.catalog.presentation.search

internal class TabChangeHandler(
    private val viewModel: SearchViewModel
) : (SearchTab) -> Unit {
    override fun invoke(tab: SearchTab) {
        viewModel.onTabSelected(tab)
    }
}
