package com.bririro.feature.catalog.presentation.favorites

private class FavoriteSaveReorder(
    private val viewModel: FavoritesViewModel,
) : () -> Unit {
    /**
     * Commits the current order through the view model.
     */
    override fun invoke() = viewModel.saveReorder()
}
