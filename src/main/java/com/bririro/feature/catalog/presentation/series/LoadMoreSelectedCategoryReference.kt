/*
 * Wraps a SeriesViewModel as a no-argument function that calls its loadMoreSelectedCategory
 * method.
 */
package com.bririro.feature.catalog.presentation.series

private class LoadMoreSelectedCategoryReference(
    private val receiver: SeriesViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.loadMoreSelectedCategory()
    }
}
