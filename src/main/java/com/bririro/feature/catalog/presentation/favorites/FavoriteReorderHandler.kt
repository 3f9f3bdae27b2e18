/*
 * Saves the reorder, as clicking the moved item also does.
 */
package com.bririro.feature.catalog.presentation.favorites

internal class FavoriteReorderHandler(
    private val viewModel: FavoritesViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.saveReorder()
}
