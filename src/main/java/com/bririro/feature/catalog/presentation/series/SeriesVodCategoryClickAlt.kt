/*
 * Turns a category tap into a call to openProtectedCategory when lockedCategory is set, and
 * otherwise into onSelectCategory with the name.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category

/* synthetic */ class SeriesVodCategoryClickAlt(
    private val lockedCategory: Category?,
    private val openProtectedCategory: (Category) -> Unit,
    private val onSelectCategory: (String) -> Unit,
    private val categoryName: String,
) : () -> Unit {
    override fun invoke() {
        // Since let yields Unit, the elvis fallback fires only for a null lockedCategory.
        lockedCategory?.let { openProtectedCategory(it) } ?: onSelectCategory(categoryName)
    }
}
