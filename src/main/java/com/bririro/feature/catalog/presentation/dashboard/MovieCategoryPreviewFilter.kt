/*
 * Builds one category's dashboard preview row as a name-to-movies pair, after the view model's
 * parental-level hiding rule is applied.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Category
import com.bririro.domain.model.Movie

internal class MovieCategoryPreviewFilter(
    private val category: Category,
    private val viewModel: DashboardViewModel
) {
    operator fun invoke(
        movies: List<Movie>,
        parentalLevel: Int
    ): Pair<String, List<Movie>> {
        // Filtering runs before take, so hidden movies don't use up slots: with 20 movies and 5
        // hidden, 12 visible movies remain.
        return category.name to movies
            .filterNot { movie -> viewModel.shouldHideVodFromHome(movie, parentalLevel) }
            .take(12)
    }
}
