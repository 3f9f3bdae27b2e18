package com.bririro.data.repository

import com.bririro.data.util.vodLogicalGroup
import com.bririro.domain.model.Movie
import com.bririro.domain.model.VodDuplicateHandlingMode

internal class RelatedContentCombiner(
    private val repository: MovieRepositoryImpl,
    private val targetMovie: Movie,
    private val limit: Int,
    private val movieId: Long,
    private val duplicateHandlingMode: VodDuplicateHandlingMode
) {
    /**
     * Category candidates come first, so distinctBy keeps their copy of any duplicate id; the
     * target movie and its other uploads (the catalog's one title) are always excluded.
     */
    fun combine(categoryCandidates: List<Movie>, filofacCandidates: List<Movie>): List<Movie> {
        val targetGroup = logicalGroup(targetMovie)
        return repository.buildRelatedContent(
            targetMovie = targetMovie,
            candidates = (categoryCandidates + filofacCandidates)
                .distinctBy { it.id }
                .filterNot { it.id == movieId || logicalGroup(it) == targetGroup },
            limit = limit
        )
    }

    private fun logicalGroup(movie: Movie): String =
        vodLogicalGroup(movie.id, movie.name, movie.year, movie.tmdbId, duplicateHandlingMode).first
}
