/*
 * Turns the upstream Preferences flow into a flow of top-level destination lists. Each collect
 * call wraps its collector so the repository decodes every snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.AppTopLevelDestination
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TopLevelDestinationsFlow(
    private val upstream: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<List<AppTopLevelDestination>> {
    override suspend fun collect(collector: FlowCollector<List<AppTopLevelDestination>>) {
        upstream.collect(TopLevelDestinationsFlowCollector(collector, repository))
    }
}
