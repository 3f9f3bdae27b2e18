/*
 * Adapts the view model's load-more call into a plain no-argument function.
 */
package com.bririro.feature.catalog.presentation.vod

internal class LoadMoreAction(
    private val viewModel: VodViewModel
) : () -> Unit {
    override fun invoke() = viewModel.loadMoreSelectedCategory()
}
