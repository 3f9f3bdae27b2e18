/*
 * Adapts the view model's complete index build into a no-argument callback.
 */
package com.bririro.feature.catalog.presentation.search

internal class BuildStalkerSearchIndex(
    private val viewModel: SearchViewModel
) : () -> Unit {
    override fun invoke() = viewModel.buildCompleteStalkerSearchIndex()
}
