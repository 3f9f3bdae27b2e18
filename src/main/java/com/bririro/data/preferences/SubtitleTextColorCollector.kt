/*
 * Emits the subtitle text color int from each Preferences snapshot to the wrapped collector.
 */
package com.bririro.data.preferences

import android.graphics.Color
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class SubtitleTextColorCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key yields opaque white; stored values pass through unchanged.
        collector.emit(value[PreferencesRepository.PreferencesKeys.PLAYER_SUBTITLE_TEXT_COLOR] ?: Color.WHITE)
    }
}
