package com.bririro.data.repository

import com.bririro.data.local.entity.MovieBrowseEntity
import com.bririro.domain.model.Movie

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TopRatedPreviewFlow(
    private val source: Flow<List<MovieBrowseEntity>>
) : Flow<List<Movie>> {
    /**
     * Every collect starts a new collection of source; nothing is cached or shared between
     * collectors.
     */
    override suspend fun collect(collector: FlowCollector<List<Movie>>) {
        source.collect(TopRatedPreviewCollector<List<MovieBrowseEntity>>(collector))
    }
}
