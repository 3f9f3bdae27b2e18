/*
 * Converts each Preferences snapshot to an AppTheme by parsing the stored theme string and emits
 * it downstream.
 */
package com.bririro.data.preferences

import androidx.datastore.preferences.core.Preferences
import com.bririro.domain.model.AppTheme
import kotlinx.coroutines.flow.FlowCollector

class ThemeFlowCollector(
    private val downstream: FlowCollector<AppTheme>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Surrounding whitespace is trimmed before parsing, and an unset key passes null to the
        // parser.
        downstream.emit(parseAppThemePreference(value[PreferencesRepository.PreferencesKeys.APP_THEME]?.trim()))
    }
}
