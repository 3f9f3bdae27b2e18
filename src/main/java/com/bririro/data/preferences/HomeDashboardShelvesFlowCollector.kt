/*
 * Decodes the stored home dashboard shelves entry of each Preferences snapshot through the
 * repository and emits the resulting list downstream.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.AppHomeDashboardShelf
import kotlinx.coroutines.flow.FlowCollector

class HomeDashboardShelvesFlowCollector(
    private val downstream: FlowCollector<List<AppHomeDashboardShelf>>,
    private val repository: PreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The raw value is null when the key is unset, and the decoder receives it as is.
        downstream.emit(repository.decodeAppHomeDashboardShelves(value[PreferencesRepository.PreferencesKeys.APP_HOME_DASHBOARD_SHELVES]))
    }
}
