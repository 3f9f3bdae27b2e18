/*
 * Ends reorder mode without saving, through the view model.
 */
package com.bririro.feature.catalog.presentation.favorites

private class FavoriteCancelReorder(
    private val viewModel: FavoritesViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.cancelReorderMode()
}
