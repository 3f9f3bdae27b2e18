/*
 * Emits SHOW_TRAKT_TRENDING_SERIES from each Preferences snapshot, using true for a missing key; a
 * suspended downstream also suspends the upstream emitter.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class TraktTrendingSeriesCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferencesRepository.PreferencesKeys.SHOW_TRAKT_TRENDING_SERIES] ?: true)
    }
}
