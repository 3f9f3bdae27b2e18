/*
 * Wraps the view model's loadMoreSelectedCategory as a no-argument callback that forwards each
 * call.
 */
package com.bririro.feature.catalog.presentation.movies

internal class MoviesLoadMoreSelectedCategory(private val receiver: MoviesViewModel) : () -> Unit {
  override fun invoke() {
    receiver.loadMoreSelectedCategory()
  }
}
