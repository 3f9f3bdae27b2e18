/*
 * Routes a tap: a non-null locked category goes whole to the protected opener, and with none, the
 * plain name goes to the selection callback instead.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category

internal class CategoryTapActionSecond(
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
