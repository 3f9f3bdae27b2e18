/*
 * Emits one empty movie list, suspending until the collector accepts it, then returns.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<List<Movie>>.emitEmptyFavoriteMovies() {
    emit(emptyList())
}
