/*
 * Turns the view model's setSelectedLibraryFilterType into a callback taking a LibraryFilterType,
 * so it can be held and passed as a plain function value.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.LibraryFilterType

internal class MoviesSetSelectedLibraryFilterType(private val receiver: MoviesViewModel) : (com.bririro.domain.model.LibraryFilterType) -> Unit {
  override fun invoke(p1: LibraryFilterType) {
    receiver.setSelectedLibraryFilterType(p1)
  }
}
