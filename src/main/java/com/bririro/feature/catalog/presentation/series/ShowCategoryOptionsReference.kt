/*
 * Wraps a SeriesViewModel as a function that passes a category id to showCategoryOptions.
 */
package com.bririro.feature.catalog.presentation.series

internal class ShowCategoryOptionsReference(
    private val receiver: SeriesViewModel
) : (String) -> Unit {
    override fun invoke(categoryId: String) {
        receiver.showCategoryOptions(categoryId)
    }
}
