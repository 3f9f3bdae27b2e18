package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie

/**
 * Forwards the movie to moveItemDown; this wrapper checks no last-position bound.
 */
internal class MoviesMoveItemDown(private val receiver: MoviesViewModel) : kotlin.jvm.functions.Function1<com.bririro.domain.model.Movie, kotlin.Unit> {
  override fun invoke(p1: Movie) {
    receiver.moveItemDown(p1)
  }
}
