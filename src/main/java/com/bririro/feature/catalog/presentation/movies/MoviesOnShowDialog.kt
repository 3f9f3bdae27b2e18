package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie

/**
 * Passes the chosen movie to the view model's onShowDialog unchanged.
 */
internal class MoviesOnShowDialog(private val receiver: MoviesViewModel) : kotlin.jvm.functions.Function1<com.bririro.domain.model.Movie, kotlin.Unit> {
  override fun invoke(p1: Movie) {
    receiver.onShowDialog(p1)
  }
}
