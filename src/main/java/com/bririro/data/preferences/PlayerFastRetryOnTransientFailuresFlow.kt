/*
 * Exposes the player's fast-retry-on-transient-failures setting as a Boolean flow, with one value
 * per Preferences snapshot.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayerFastRetryOnTransientFailuresFlow(private val sourceFlow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Unlike the guide int flags, this key is read directly as a Boolean, and an unset key
        // defaults to false.
        sourceFlow.collect { prefs ->
            collector.emit(prefs[PreferencesRepository.PreferencesKeys.PLAYER_FAST_RETRY_ON_TRANSIENT_FAILURES] ?: false)
        }
    }
}
