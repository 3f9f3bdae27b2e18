/*
 * Emits the stored subtitle background color for each Preferences snapshot, with a fallback when
 * the key is unset.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleBackgroundColorCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    /**
     * Int.MIN_VALUE has the bit pattern 0x80000000, so it matches the stated default.
     */
    override suspend fun emit(value: Preferences) {
        // Default 0x80000000: half-transparent black
        collector.emit(value[PreferencesRepository.PreferencesKeys.PLAYER_SUBTITLE_BACKGROUND_COLOR] ?: Int.MIN_VALUE)
    }
}
