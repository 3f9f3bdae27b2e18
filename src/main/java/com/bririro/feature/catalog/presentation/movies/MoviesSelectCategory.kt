/*
 * Forwards a nullable String, null included, to the view model's selectCategory as a callback.
 */
package com.bririro.feature.catalog.presentation.movies

internal class MoviesSelectCategory(private val receiver: MoviesViewModel) : (kotlin.String?) -> Unit {
  override fun invoke(p1: String?) {
    receiver.selectCategory(p1)
  }
}
