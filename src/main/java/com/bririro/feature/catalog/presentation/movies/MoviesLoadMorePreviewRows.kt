/*
 * Wraps the view model's loadMorePreviewRows as a no-argument callback that forwards each call.
 */
package com.bririro.feature.catalog.presentation.movies

internal class MoviesLoadMorePreviewRows(private val receiver: MoviesViewModel) : () -> Unit {
  override fun invoke() {
    receiver.loadMorePreviewRows()
  }
}
