/*
 * Turns the view model's setSelectedLibrarySortBy into a callback taking a LibrarySortBy, so it
 * can be held and passed as a plain function value.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.LibrarySortBy

internal class MoviesSetSelectedLibrarySortBy(private val receiver: MoviesViewModel) : (com.bririro.domain.model.LibrarySortBy) -> Unit {
  override fun invoke(p1: LibrarySortBy) {
    receiver.setSelectedLibrarySortBy(p1)
  }
}
