/*
 * Wraps HomeViewModel as a String callback that forwards each filter to applySavedCategoryFilter.
 */
package com.bririro.feature.live.home

internal class ApplySavedCategoryFilterReference(
    private val viewModel: HomeViewModel
) : (String) -> Unit {
    override fun invoke(filter: String) {
        viewModel.applySavedCategoryFilter(filter)
    }
}
