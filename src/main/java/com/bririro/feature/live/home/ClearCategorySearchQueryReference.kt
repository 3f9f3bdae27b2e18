/*
 * Wraps HomeViewModel as a no-argument callback that calls clearCategorySearchQuery.
 */
package com.bririro.feature.live.home

internal class ClearCategorySearchQueryReference(
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearCategorySearchQuery()
    }
}
