/*
 * Turns each Preferences snapshot into the VOD_PORTAL_SEARCH flag, using true when the key was
 * never written, with one emission per snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class VodPortalSearchCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesRepository.PreferencesKeys.VOD_PORTAL_SEARCH] ?: true)
    }
}
