/*
 * Chooses what a category tap does. A non-null lockedCategory opens the protected flow, and
 * otherwise the category name is selected.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category

/* synthetic */ class SeriesVodCategoryClick(
    private val lockedCategory: Category?,
    private val openProtectedCategory: (Category) -> Unit,
    private val onSelectCategory: (String) -> Unit,
    private val categoryName: String,
) : () -> Unit {
    override fun invoke() {
        // let returns Unit, which is not null, so onSelectCategory runs only when lockedCategory
        // is null.
        lockedCategory?.let { openProtectedCategory(it) } ?: onSelectCategory(categoryName)
    }
}
