/*
 * Emits one empty category map to a collector of movies grouped by string keys.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.Movie
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Map<String, List<Movie>>>.emitEmptyMovieCategories() {
    emit(emptyMap())
}
