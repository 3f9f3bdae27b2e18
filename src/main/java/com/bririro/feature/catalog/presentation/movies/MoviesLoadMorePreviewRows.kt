package com.bririro.feature.catalog.presentation.movies

/**
 * Callback that forwards each call straight to the view model's loadMorePreviewRows.
 */
internal class MoviesLoadMorePreviewRows(private val receiver: MoviesViewModel) : kotlin.jvm.functions.Function0<kotlin.Unit> {
  override fun invoke() {
    receiver.loadMorePreviewRows()
  }
}
