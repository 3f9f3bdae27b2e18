/*
 * Routes a category tap: when a locked category was supplied, it is passed to the
 * protected-category opener; otherwise only the category name reaches the selection callback.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category

internal class CategoryTapAction(
    private val lockedCategory: Category?,
    private val openProtectedCategory: (Category) -> Unit,
    private val onSelectCategory: (String) -> Unit,
    private val categoryName: String
) : () -> Unit {
    override fun invoke() {
        val category = lockedCategory
        if (category != null) {
            openProtectedCategory(category)
        } else {
            onSelectCategory(categoryName)
        }
    }
}
