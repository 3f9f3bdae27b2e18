/*
 * Wraps a SeriesViewModel as a no-argument function that calls its loadMorePreviewRows method.
 */
package com.bririro.feature.catalog.presentation.series

private class LoadMorePreviewRowsReference(
    private val receiver: SeriesViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.loadMorePreviewRows()
    }
}
