/*
 * Turns the latest values of the six per-provider sources, which the combine machinery hands over
 * as one untyped array, into a single MovieCategorySelectionDependencies and emits it.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category
import com.bririro.domain.model.CategorySortMode
import com.bririro.domain.model.Favorite
import com.bririro.domain.policy.applyProviderCategoryDisplayPreferences

import kotlinx.coroutines.flow.FlowCollector

class CategorySelectionCombiner : suspend (FlowCollector<MovieCategorySelectionDependencies>, Array<Any?>) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<MovieCategorySelectionDependencies>, os: Array<Any?>) {
        // The casts depend on the array order built in ProviderDependenciesFlatMap: 0 favorites, 1
        // custom categories, 2 provider categories, 3 item counts, 4 hidden ids, 5 sort mode.
        // Index 4 both filters the provider categories and is passed on unchanged.
        val dependencies = MovieCategorySelectionDependencies(
            favorites = os[0] as List<Favorite>,
            customCategories = os[1] as List<Category>,
            categories = applyProviderCategoryDisplayPreferences(
                categories = os[2] as List<Category>,
                hiddenCategoryIds = os[4] as Set<Long>,
                sortMode = os[5] as CategorySortMode
            ),
            categoryCounts = os[3] as Map<Long, Int>,
            hiddenCategoryIds = os[4] as Set<Long>
        )
        collector.emit(dependencies)
    }
}
