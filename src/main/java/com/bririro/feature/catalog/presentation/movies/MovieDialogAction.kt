/*
 * Binds one movie to the dialog callback so it can serve as a no-argument long-click handler.
 */
package com.bririro.feature.catalog.presentation.movies

internal class MovieDialogAction(
    private val onShowDialog: (com.bririro.domain.model.Movie) -> Unit,
    private val movie: com.bririro.domain.model.Movie
) : () -> Unit {
    override fun invoke() = onShowDialog(movie)
}
