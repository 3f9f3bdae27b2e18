/*
 * Exposes the view model's moveItemUp as a one-argument callback, passing the given Movie straight
 * through.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie

internal class MoviesMoveItemUp(private val receiver: MoviesViewModel) : (com.bririro.domain.model.Movie) -> Unit {
  override fun invoke(p1: Movie) {
    receiver.moveItemUp(p1)
  }
}
