/*
 * Holds one category and passes it to the pin-toggle callback whenever this no-argument handler
 * runs.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category

internal class CategoryPinToggleActionSecond(
    private val onToggleCategoryPinned: (Category) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() = onToggleCategoryPinned(category)
}
