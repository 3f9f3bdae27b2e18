/*
 * Applies the presentation settings with buildPresentedMovies, then keeps at most targetCount
 * results; a targetCount of zero yields an empty list.
 */
package com.bririro.data.repository

import com.bririro.data.util.MoviePresentationSettings
import com.bririro.data.util.buildPresentedMovies
import com.bririro.domain.model.Movie

internal class TopRatedPresentationLimiter(
    private val targetCount: Int
) {
    fun limit(movies: List<Movie>, settings: MoviePresentationSettings): List<Movie> =
        buildPresentedMovies(movies, settings).take(targetCount)
}
