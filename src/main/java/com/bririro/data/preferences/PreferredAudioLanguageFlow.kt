/*
 * Exposes a Preferences flow as a flow of audio language strings; each collect call collects the
 * source through a new PreferredAudioLanguageCollector.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PreferredAudioLanguageFlow(
    private val source: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(PreferredAudioLanguageCollector(collector))
    }
}
