/*
 * Builds the secondary text for a recording list row, preferring the recording's own subtitle and
 * falling back to a localized scheduled start–end window.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.bririro.domain.model.AppTimeFormat
import com.bririro.domain.model.RecordingItem
import com.bririro.feature.settings.R

@Composable
internal fun recordingListSecondaryLine(
    item: RecordingItem,
    appTimeFormat: AppTimeFormat,
): String {
    // Keyed on appTimeFormat, so the formatter is rebuilt only when the time format setting
    // changes.
    val formatter = remember(appTimeFormat) { createSettingsDateTimeFormat(appTimeFormat) }
    return recordingDisplaySubtitle(item)
        ?: stringResource(
            R.string.settings_recording_time_window,
            formatTimestamp(item.scheduledStartMs, formatter),
            formatTimestamp(item.scheduledEndMs, formatter),
        )
}
