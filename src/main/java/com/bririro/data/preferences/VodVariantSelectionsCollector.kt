/*
 * Emits, for each Preferences snapshot, the String-to-Long variant selections map that the
 * repository decodes from the VOD_VARIANT_SELECTIONS entry, null included.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class VodVariantSelectionsCollector(
    private val downstream: FlowCollector<Map<String, Long>>,
    private val repository: PreferencesRepository
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(repository.decodeVodVariantSelections(value[PreferencesRepository.PreferencesKeys.VOD_VARIANT_SELECTIONS]))
    }
}
