/*
 * Forwards each received query string straight to the view model's onQueryChange.
 */
package com.bririro.feature.catalog.presentation.search

internal class QueryChangeHandler(
    private val viewModel: SearchViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onQueryChange(query)
    }
}
