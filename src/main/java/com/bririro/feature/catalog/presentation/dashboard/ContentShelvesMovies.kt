/*
 * Copies the dashboard shelves, replacing the movies list and keeping every other field.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie

private fun combineMovies(
    shelves: DashboardContentShelves,
    movies: List<Movie>
): DashboardContentShelves = shelves.copy(movies = movies)
