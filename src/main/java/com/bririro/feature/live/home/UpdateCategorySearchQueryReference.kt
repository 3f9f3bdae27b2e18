/*
 * Wraps HomeViewModel as a String callback that forwards each query to updateCategorySearchQuery.
 */
package com.bririro.feature.live.home

internal class UpdateCategorySearchQueryReference(
    private val viewModel: HomeViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.updateCategorySearchQuery(query)
    }
}
