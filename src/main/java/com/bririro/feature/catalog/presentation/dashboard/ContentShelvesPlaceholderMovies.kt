/*
 * Emits one empty movie list to the collector, suspending until it is accepted.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<List<Movie>>.emitPlaceholderMovies() {
    emit(emptyList())
}
