/*
 * Copies the dashboard shelves, replacing the new-movies list and keeping every other field.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie

private fun combineNewMovies(
    shelves: DashboardContentShelves,
    movies: List<Movie>
): DashboardContentShelves = shelves.copy(newMovies = movies)
