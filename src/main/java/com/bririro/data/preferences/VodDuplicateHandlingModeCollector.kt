/*
 * Translates every Preferences snapshot into a VodDuplicateHandlingMode via fromStorage and emits
 * it downstream.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences

import com.bririro.domain.model.VodDuplicateHandlingMode

import kotlinx.coroutines.flow.FlowCollector

class VodDuplicateHandlingModeCollector(
    private val collector: FlowCollector<VodDuplicateHandlingMode>
) : FlowCollector<Preferences> {
    /**
     * The key may be absent, so fromStorage receives null. No deduplication happens here, so
     * unchanged modes are re-sent.
     */
    override suspend fun emit(value: Preferences) {
        collector.emit(VodDuplicateHandlingMode.fromStorage(value[PreferencesRepository.PreferencesKeys.VOD_DUPLICATE_HANDLING_MODE]))
    }
}
