/*
 * Turns the upstream Preferences flow into a flow of home dashboard shelf lists. Each collect call
 * starts its own upstream collection through a new collector that decodes every snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.AppHomeDashboardShelf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HomeDashboardShelvesFlow(
    private val upstream: Flow<Preferences>,
    private val repository: PreferencesRepository
) : Flow<List<AppHomeDashboardShelf>> {
    override suspend fun collect(collector: FlowCollector<List<AppHomeDashboardShelf>>) {
        upstream.collect(HomeDashboardShelvesFlowCollector(collector, repository))
    }
}
