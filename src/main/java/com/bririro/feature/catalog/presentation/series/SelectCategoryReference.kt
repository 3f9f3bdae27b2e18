/*
 * Wraps a SeriesViewModel as a function that forwards a category id, possibly null, to
 * selectCategory.
 */
package com.bririro.feature.catalog.presentation.series

private class SelectCategoryReference(
    private val receiver: SeriesViewModel
) : (String?) -> Unit {
    override fun invoke(categoryId: String?) {
        receiver.selectCategory(categoryId)
    }
}
