/*
 * Turns each Preferences snapshot into the preferred audio language and emits it to the wrapped
 * collector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PreferredAudioLanguageCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Missing or blank values become "auto", and " en " is emitted as "en".
        collector.emit(
            value[PreferencesRepository.PreferencesKeys.PREFERRED_AUDIO_LANGUAGE]
                ?.trim()
                ?.ifBlank { "auto" }
                ?: "auto"
        )
    }
}
