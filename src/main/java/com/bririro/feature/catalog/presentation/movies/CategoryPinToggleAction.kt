/*
 * Holds one category and hands it to the pin-toggle callback each time it is invoked.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category

internal class CategoryPinToggleAction(
    private val onToggleCategoryPinned: (Category) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() = onToggleCategoryPinned(category)
}
