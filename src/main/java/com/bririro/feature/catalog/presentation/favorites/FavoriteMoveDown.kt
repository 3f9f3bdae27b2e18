/*
 * Passes 1 to moveItem, where FavoriteMoveHandler passes -1.
 */
package com.bririro.feature.catalog.presentation.favorites

private class FavoriteMoveDown(
    private val viewModel: FavoritesViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.moveItem(1)
}
