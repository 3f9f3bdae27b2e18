/*
 * A () -> Unit callback that calls the view model's loadMoreSelectedCategory on each invocation.
 */
package com.bririro.feature.catalog.presentation.vod

internal class VodLoadMoreSelectedCategoryAction(
    private val viewModel: VodViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMoreSelectedCategory()
    }
}
