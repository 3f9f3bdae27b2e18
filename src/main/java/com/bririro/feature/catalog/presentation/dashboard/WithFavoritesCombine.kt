/*
 * Copies the dashboard shelves and sets four lists in one step: the movies and series arguments go
 * into favoriteMovies and favoriteSeries, continueWatching and favorites keep their names, and all
 * other fields stay unchanged.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.Series

private fun combineWithFavorites(
    shelves: DashboardContentShelves,
    movies: List<Movie>,
    series: List<Series>,
    continueWatching: List<PlaybackHistory>,
    favorites: List<PlaybackHistory>
): DashboardContentShelves = shelves.copy(
    favoriteMovies = movies,
    favoriteSeries = series,
    continueWatching = continueWatching,
    favorites = favorites
)
