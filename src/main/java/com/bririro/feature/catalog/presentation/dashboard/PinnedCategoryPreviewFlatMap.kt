/*
 * Turns a list of pinned movie categories into one flow of name-to-preview maps. Each category
 * gets a repository preview of up to twelve movies, which is filtered again whenever the parental
 * control level changes. PinnedMoviePreviewsCombine then merges all the per-category flows.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Category
import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

internal class PinnedCategoryPreviewFlatMap(
    private val viewModel: DashboardViewModel,
    private val providerId: Long
) {
    operator fun invoke(categories: List<Category>): Flow<Map<String, List<Movie>>> {
        // Combining zero flows would complete without emitting, so an empty list is given one
        // explicit empty map instead.
        if (categories.isEmpty()) {
            return flowOf(emptyMap())
        }

        // One preview flow per pinned category, each yielding the category name with its visible movies
        val categoryFlows = categories.map { category ->
            viewModel.movieRepository.getMoviesByCategoryPreview(providerId, category.id, 12)
                .combine(viewModel.preferencesRepository.parentalControlLevel) { movies, parentalLevel ->
                    MovieCategoryPreviewFilter(category, viewModel)(movies, parentalLevel)
                }
        }

        // The map is emitted only after every category flow has produced at least one value.
        return PinnedMoviePreviewsCombine(categoryFlows)
    }
}
