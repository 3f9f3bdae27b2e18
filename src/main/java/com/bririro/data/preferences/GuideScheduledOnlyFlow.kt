/*
 * Exposes the guide scheduled-only setting as a Boolean flow, with one value per Preferences
 * snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GuideScheduledOnlyFlow(private val sourceFlow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A missing key falls back to 0, giving false; any stored value other than 1, such as 2,
        // also gives false.
        sourceFlow.collect { prefs ->
            // Stored as an int flag; 1 means enabled
            collector.emit((prefs[PreferencesRepository.PreferencesKeys.GUIDE_SCHEDULED_ONLY] ?: 0) == 1)
        }
    }
}
