/*
 * Exposes a Preferences flow as a flow of category filter lists: each collect call subscribes to
 * the source through a new LiveTvCategoryFiltersCollector that uses the given repository for
 * normalization.
 */
package com.bririro.data.preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LiveTvCategoryFiltersFlow(private val source: Flow<Preferences>, private val repository: PreferencesRepository) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        source.collect(LiveTvCategoryFiltersCollector(collector, repository))
    }
}
