/*
 * Passes -1 to moveItem, where FavoriteMoveDown passes 1.
 */
package com.bririro.feature.catalog.presentation.favorites

internal class FavoriteMoveHandler(
    private val viewModel: FavoritesViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.moveItem(-1)
}
