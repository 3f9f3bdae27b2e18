package com.bririro.data.repository

import com.bririro.domain.model.Movie

internal class RelatedContentCombiner(
    private val repository: MovieRepositoryImpl,
    private val targetMovie: Movie,
    private val limit: Int,
    private val movieId: Long
) {
    /**
     * Category candidates come first, so distinctBy keeps their copy of any duplicate id; the
     * target movie is always excluded.
     */
    fun combine(categoryCandidates: List<Movie>, filofacCandidates: List<Movie>): List<Movie> =
        repository.buildRelatedContent(
            targetMovie = targetMovie,
            candidates = (categoryCandidates + filofacCandidates)
                .distinctBy { it.id }
                .filterNot { it.id == movieId },
            limit = limit
        )
}
