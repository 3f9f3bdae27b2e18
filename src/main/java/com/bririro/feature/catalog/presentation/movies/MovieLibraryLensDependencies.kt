/*
 * Holds a provider id plus the source lists for the four MovieLibraryLens values, compared by
 * value as a data class.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Favorite
import com.bririro.domain.model.Movie
import com.bririro.domain.model.PlaybackHistory

internal data class MovieLibraryLensDependencies(
    val providerId: Long,
    val allFavorites: List<Favorite>,
    val history: List<PlaybackHistory>,
    val topRated: List<Movie>,
    val fresh: List<Movie>
)
