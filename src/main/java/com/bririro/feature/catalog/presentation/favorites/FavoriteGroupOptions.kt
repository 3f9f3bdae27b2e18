/*
 * Forwards the chosen saved group to the view model's group options display.
 */
package com.bririro.feature.catalog.presentation.favorites

private class FavoriteGroupOptions(
    private val viewModel: FavoritesViewModel,
) : (SavedGroupManagementUiModel) -> Unit {
    override fun invoke(group: SavedGroupManagementUiModel) {
        viewModel.showGroupOptions(group)
    }
}
