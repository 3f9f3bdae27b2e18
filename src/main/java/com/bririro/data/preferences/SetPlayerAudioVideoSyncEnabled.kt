/*
 * Writes the audio-video sync flag into a mutable preferences snapshot, storing the boolean as
 * given.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setPlayerAudioVideoSyncEnabled(enabled: Boolean) {
    this[PreferencesRepository.PreferencesKeys.PLAYER_AUDIO_VIDEO_SYNC_ENABLED] = enabled
}
