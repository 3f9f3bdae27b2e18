/*
 * Exposes Movie::tmdbId as a function value that reads a movie's tmdbId field.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie

internal val watchlistMovieTmdbId = Movie::tmdbId
