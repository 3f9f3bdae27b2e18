/*
 * Opens the options for one favorite item when it is long-pressed.
 */
package com.bririro.feature.catalog.presentation.favorites

internal class FavoriteLongClickHandler(
    private val viewModel: FavoritesViewModel,
    private val item: FavoriteUiModel,
) : () -> Unit {
    override fun invoke() = viewModel.showItemOptions(item)
}
