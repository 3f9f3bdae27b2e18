/*
 * Reads SHOW_TRAKT_POPULAR_MOVIES from each Preferences snapshot and emits true downstream
 * whenever the key is absent, so an unset key reads as true.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class TraktPopularMoviesCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesRepository.PreferencesKeys.SHOW_TRAKT_POPULAR_MOVIES] ?: true)
    }
}
