/*
 * Exposes Movie::id as a function value that reads a movie's own id.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie

internal val watchlistMovieId = Movie::id
