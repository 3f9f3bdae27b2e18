/*
 * Turns each preferences snapshot into a video DecoderMode and emits it downstream;
 * VideoDecoderModeFlow creates one of these for each collection.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.data.preferences.PreferencesRepository.PreferencesKeys
import com.bririro.domain.model.DecoderMode
import kotlinx.coroutines.flow.FlowCollector

internal class VideoDecoderModeCollector(
    private val downstream: FlowCollector<DecoderMode>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Reads the video-specific key alongside the shared decoder key, in the same way as the
        // audio collector, and lets parseDecoderModePreference decide.
        downstream.emit(
            parseDecoderModePreference(
                value[PreferencesKeys.PLAYER_VIDEO_DECODER_MODE],
                value[PreferencesKeys.PLAYER_DECODER_MODE]
            )
        )
    }
}
