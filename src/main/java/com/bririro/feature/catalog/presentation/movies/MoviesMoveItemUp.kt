package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie

/**
 * Forwards the movie to moveItemUp; this wrapper checks no first-position bound.
 */
internal class MoviesMoveItemUp(private val receiver: MoviesViewModel) : kotlin.jvm.functions.Function1<com.bririro.domain.model.Movie, kotlin.Unit> {
  override fun invoke(p1: Movie) {
    receiver.moveItemUp(p1)
  }
}
