/*
 * Wraps the view model's selectFullLibraryBrowse as a no-argument callback that forwards each
 * call.
 */
package com.bririro.feature.catalog.presentation.movies

internal class MoviesSelectFullLibraryBrowse(private val receiver: MoviesViewModel) : () -> Unit {
  override fun invoke() {
    receiver.selectFullLibraryBrowse()
  }
}
