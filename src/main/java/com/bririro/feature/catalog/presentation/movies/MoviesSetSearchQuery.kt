/*
 * Forwards the given String unchanged to the view model's setSearchQuery as a one-argument
 * callback.
 */
package com.bririro.feature.catalog.presentation.movies

internal class MoviesSetSearchQuery(private val receiver: MoviesViewModel) : (kotlin.String) -> Unit {
  override fun invoke(p1: String) {
    receiver.setSearchQuery(p1)
  }
}
