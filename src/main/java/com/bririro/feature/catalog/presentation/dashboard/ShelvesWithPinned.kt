package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series

/**
 * Substitutes the given pinned lists into
 * [DashboardContentShelves.pinnedMoviesByCategory],
 * [DashboardContentShelves.pinnedSeriesByCategory],
 * [DashboardContentShelves.knownPinnedMovies] and
 * [DashboardContentShelves.knownPinnedSeries], leaving every other field unchanged.
 */
private fun DashboardContentShelves.shelvesWithPinned(
    pinnedMovies: Map<String, List<Movie>>,
    pinnedSeries: Map<String, List<Series>>,
    globalPinnedMovies: List<Movie>,
    globalPinnedSeries: List<Series>
): DashboardContentShelves = copy(
    pinnedMoviesByCategory = pinnedMovies,
    pinnedSeriesByCategory = pinnedSeries,
    knownPinnedMovies = globalPinnedMovies,
    knownPinnedSeries = globalPinnedSeries
)
