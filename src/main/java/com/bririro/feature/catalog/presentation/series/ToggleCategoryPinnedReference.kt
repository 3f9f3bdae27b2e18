/*
 * Wraps a SeriesViewModel as a function that passes a Category to its toggleCategoryPinned method.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category

private class ToggleCategoryPinnedReference(
    private val receiver: SeriesViewModel
) : (Category) -> Unit {
    override fun invoke(category: Category) {
        receiver.toggleCategoryPinned(category)
    }
}
