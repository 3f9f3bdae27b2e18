/*
 * Exposes the view model's onShowDialog as a one-argument callback, passing the given Movie
 * straight through.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie

internal class MoviesOnShowDialog(private val receiver: MoviesViewModel) : (com.bririro.domain.model.Movie) -> Unit {
  override fun invoke(p1: Movie) {
    receiver.onShowDialog(p1)
  }
}
