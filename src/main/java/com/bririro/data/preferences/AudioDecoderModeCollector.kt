/*
 * Turns each preferences snapshot into an audio DecoderMode and emits it downstream;
 * AudioDecoderModeFlow creates one of these for each collection.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys
import com.bririro.domain.model.DecoderMode
import kotlinx.coroutines.flow.FlowCollector

internal class AudioDecoderModeCollector(
    private val downstream: FlowCollector<DecoderMode>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Both the audio-specific key and the shared decoder key are read, either possibly null
        // when unset, and parseDecoderModePreference returns the mode.
        downstream.emit(
            parseDecoderModePreference(
                value[PreferencesKeys.PLAYER_AUDIO_DECODER_MODE],
                value[PreferencesKeys.PLAYER_DECODER_MODE]
            )
        )
    }
}
