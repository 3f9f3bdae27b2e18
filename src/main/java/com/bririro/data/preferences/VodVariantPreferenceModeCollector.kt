/*
 * Reads the VOD variant preference mode from each Preferences snapshot with fromStorage and
 * forwards it, one value per snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences

import com.bririro.domain.model.VodVariantPreferenceMode

import kotlinx.coroutines.flow.FlowCollector

class VodVariantPreferenceModeCollector(
    private val collector: FlowCollector<VodVariantPreferenceMode>
) : FlowCollector<Preferences> {
    /**
     * A missing entry reaches fromStorage as null. Changes to other keys re-emit the same mode.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(VodVariantPreferenceMode.fromStorage(value[PreferencesRepository.PreferencesKeys.VOD_VARIANT_PREFERENCE_MODE]))
    }
}
