/*
 * Exposes the view model's toggleCategoryPinned as a callback taking a Category and passing it
 * straight through.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category

internal class MoviesToggleCategoryPinned(private val receiver: MoviesViewModel) : (com.bririro.domain.model.Category) -> Unit {
  override fun invoke(p1: Category) {
    receiver.toggleCategoryPinned(p1)
  }
}
