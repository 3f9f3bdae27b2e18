/*
 * Wraps one category so that invoking this callback calls onToggleCategoryPinned with it.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category

/* synthetic */ class SeriesVodCategoryPinToggleAlt(
    private val onToggleCategoryPinned: (Category) -> Unit,
    private val category: Category,
) : () -> Unit {
    override fun invoke() {
        onToggleCategoryPinned(category)
    }
}
