package com.bririro.data.repository

import com.bririro.data.util.MoviePresentationSettings
import com.bririro.data.util.groupPresentedMovies
import com.bririro.data.util.vodLogicalGroup
import com.bririro.domain.model.Movie

/**
 * The movie with the logical group the settings give it.
 */
internal fun Movie.applyMoviePresentation(settings: MoviePresentationSettings): Movie {
    val (groupId, confidence) = vodLogicalGroup(id, name, year, tmdbId, settings.duplicateHandlingMode)
    return copy(logicalGroupId = groupId, duplicateConfidence = confidence)
}

internal object CategoryPresentationSelector {
    /**
     * One page of presented movies: one entry per logical group, skipping offset entries.
     */
    fun selectMovies(movies: List<Movie>, pageSize: Int, offset: Int): List<Movie> =
        groupPresentedMovies(movies).drop(offset).take(pageSize)
}
