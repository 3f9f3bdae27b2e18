/*
 * Decodes the stored top-level destinations entry of each Preferences snapshot through the
 * repository and emits the list downstream.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.AppTopLevelDestination
import kotlinx.coroutines.flow.FlowCollector

class TopLevelDestinationsFlowCollector(
    private val downstream: FlowCollector<List<AppTopLevelDestination>>,
    private val repository: PreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The raw value is null when the key is unset, and the repository decoder receives it as
        // is.
        downstream.emit(
            repository.decodeAppTopLevelDestinations(value[PreferencesRepository.PreferencesKeys.APP_TOP_LEVEL_DESTINATIONS])
        )
    }
}
