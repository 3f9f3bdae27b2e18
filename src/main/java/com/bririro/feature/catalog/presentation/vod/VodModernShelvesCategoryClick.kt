/*
 * Binds a category callback to one row, so invoking it reports that row's category.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.Category

private class VodModernShelvesCategoryClick(
    private val onCategoryClick: (Category) -> Unit,
    private val row: VodCategoryRow
) : () -> Unit {
    override fun invoke() {
        onCategoryClick(row.category)
    }
}
