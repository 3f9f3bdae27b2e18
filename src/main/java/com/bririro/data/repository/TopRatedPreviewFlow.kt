/*
 * Presents either a movie or a series browse-entity flow as a flow of domain models. Each factory
 * sets exactly one source, and collect forwards every emitted list through the collector that
 * matches it.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.data.local.entity.SeriesBrowseEntity
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Top-rated rows as movies (from source) or as series (from upstream).
 */
internal class TopRatedPreviewFlow<T> private constructor(
    private val source: Flow<List<MovieBrowseEntity>>?,
    private val upstream: Flow<List<SeriesBrowseEntity>>?
) : Flow<List<T>> {
    /**
     * These casts hold because movies() builds only TopRatedPreviewFlow<Movie> with source set,
     * and series() builds only TopRatedPreviewFlow<Series> with upstream set.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<List<T>>) {
        if (source != null) {
            source.collect(TopRatedPreviewCollector<List<MovieBrowseEntity>>(collector as FlowCollector<List<Movie>>))
        } else {
            upstream?.collect(TopRatedPreviewMapCollector(collector as FlowCollector<List<Series>>))
        }
    }

    companion object {
        fun movies(source: Flow<List<MovieBrowseEntity>>): TopRatedPreviewFlow<Movie> = TopRatedPreviewFlow(source, null)

        fun series(upstream: Flow<List<SeriesBrowseEntity>>): TopRatedPreviewFlow<Series> = TopRatedPreviewFlow(null, upstream)
    }
}
