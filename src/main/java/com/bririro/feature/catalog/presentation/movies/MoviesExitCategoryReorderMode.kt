/*
 * Wraps the view model's exitCategoryReorderMode as a no-argument callback that forwards each
 * call.
 */
package com.bririro.feature.catalog.presentation.movies

internal class MoviesExitCategoryReorderMode(private val receiver: MoviesViewModel) : () -> Unit {
  override fun invoke() {
    receiver.exitCategoryReorderMode()
  }
}
