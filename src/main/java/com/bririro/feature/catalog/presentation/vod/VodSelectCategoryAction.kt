/*
 * A callback that passes its category, null included, straight to the view model's selectCategory.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.Category

internal class VodSelectCategoryAction(
    private val viewModel: VodViewModel,
) : (Category?) -> Unit {
    override fun invoke(p1: Category?) {
        viewModel.selectCategory(p1)
    }
}
