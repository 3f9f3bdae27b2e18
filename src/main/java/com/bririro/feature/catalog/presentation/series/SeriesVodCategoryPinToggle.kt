/*
 * Binds one category to a no-argument callback that passes it to the pin-toggle handler.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category

/* synthetic */ class SeriesVodCategoryPinToggle(
    private val onToggleCategoryPinned: (Category) -> Unit,
    private val category: Category,
) : () -> Unit {
    override fun invoke() {
        onToggleCategoryPinned(category)
    }
}
