/*
 * A () -> Unit callback that calls the view model's loadMoreCategories on each invocation.
 */
package com.bririro.feature.catalog.presentation.vod

internal class VodLoadMoreCategoriesAction(
    private val viewModel: VodViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMoreCategories()
    }
}
