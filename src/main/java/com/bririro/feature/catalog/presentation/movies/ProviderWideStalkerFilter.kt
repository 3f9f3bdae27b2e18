/*
 * A predicate object that delegates each category check to the view model's provider-wide Stalker
 * heuristic.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category

internal class ProviderWideStalkerFilter(private val viewModel: MoviesViewModel) : (Category) -> Boolean {
    override fun invoke(category: Category): Boolean = viewModel.isLikelyProviderWideStalkerCategory(category)
}
