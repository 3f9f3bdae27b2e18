/*
 * Converts each Preferences snapshot into a list of category filter strings, normalized by the
 * repository before being emitted downstream.
 */
package com.bririro.data.preferences

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LiveTvCategoryFiltersCollector(private val downstream: FlowCollector<List<String>>, private val repository: PreferencesRepository) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Filters are stored as one newline-joined string, and an unset key becomes an empty list
        // before normalizing.
        downstream.emit(repository.normalizeLiveTvCategoryFilters(value[PreferencesRepository.PreferencesKeys.LIVE_TV_CATEGORY_FILTERS]?.split('\n') ?: emptyList()))
    }
}
