/*
 * Shows recordings in a dialog with two columns. The left column filters the list by status and by
 * text and lists what matches. The right column shows the recording whose id the caller holds as
 * selected, along with the actions that fit its status. The search text and status filter live
 * here, while selection lives with the caller and is changed through onSelectedRecordingChange.
 * Every action is reported back with the RecordingItem it targets. The file also provides status
 * labels, accents, and timestamp formatting shared with other settings code.
 */
package com.bririro.feature.settings.presentation

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.ui.Modifier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.domain.model.AppTimeFormat
import com.bririro.domain.model.RecordingItem
import com.bririro.domain.model.RecordingRecurrence
import com.bririro.domain.model.RecordingStatus
import com.bririro.feature.settings.R
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The recordings: the list, filtered by status and searched by title or channel, beside the chosen
 * recording and what can be done with it in its state.
 */
@Composable
internal fun RecordingBrowserDialog(
    recordingItems: List<RecordingItem>,
    selectedRecordingId: String?,
    onSelectedRecordingChange: (String?) -> Unit,
    onDismiss: () -> Unit,
    onPlayRecording: (RecordingItem) -> Unit,
    onStopRecording: (RecordingItem) -> Unit,
    onCancelRecording: (RecordingItem) -> Unit,
    onSkipOccurrence: (RecordingItem) -> Unit,
    onDeleteRecording: (RecordingItem) -> Unit,
    onRetryRecording: (RecordingItem) -> Unit,
    onScheduleEnabledChange: (RecordingItem, Boolean) -> Unit,
    appTimeFormat: AppTimeFormat,
    isTelevision: Boolean,
) {
    // rememberSaveable keeps the search text and the filter across configuration changes and
    // recreation.
    var searchQuery by rememberSaveable { mutableStateOf("") }
    // A null filter shows every status.
    var statusFilter by rememberSaveable { mutableStateOf<RecordingStatus?>(null) }
    // An item is shown when it passes both the status test and the text test. A blank query passes
    // every item. Otherwise the query is matched case-insensitively against the title or the
    // channel name, so "news" matches a programme titled "Evening News" on any channel.
    val shown = recordingItems.filter { item ->
        (statusFilter == null || item.status == statusFilter) &&
            (searchQuery.isBlank() || recordingTitle(item).contains(searchQuery, ignoreCase = true) ||
                item.channelName.contains(searchQuery, ignoreCase = true))
    }
    // The selection is looked up in the full list, not the filtered one, so the detail column
    // stays open even when the filter hides the selected row. An id with no match shows no detail.
    val selected = recordingItems.firstOrNull { it.id == selectedRecordingId }
    PremiumDialog(
        title = stringResource(R.string.settings_recording_title),
        onDismiss = onDismiss,
        widthFraction = 0.9f
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space16)) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                // The count is what matches out of the total, for example 3 of 12. The search
                // field's enabled flag is taken straight from isTelevision.
                RecordingBrowserSidebarControls(
                    count = shown.size,
                    total = recordingItems.size,
                    searchQuery = searchQuery,
                    onSearchQueryChange = { searchQuery = it },
                    status = statusFilter,
                    onStatusFilterChange = { statusFilter = it },
                    searchEnabled = isTelevision
                )
                // The empty message shows whenever the filter leaves nothing, including when the
                // total itself is zero.
                if (shown.isEmpty()) {
                    SettingsRow(
                        label = stringResource(R.string.settings_recording_empty_title),
                        value = stringResource(R.string.settings_recording_empty_subtitle)
                    )
                }
                // Each row's second line is the status label, a separator, and the secondary line
                // built from the time format. Clicking a row only changes the selection.
                shown.forEach { item ->
                    ClickableSettingsRow(
                        label = recordingTitle(item),
                        value = recordingStatusLabel(item.status) + " · " + recordingListSecondaryLine(item, appTimeFormat),
                        onClick = { onSelectedRecordingChange(item.id) }
                    )
                }
            }
            if (selected != null) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                    SettingsRow(label = recordingTitle(selected), value = recordingListSecondaryLine(selected, appTimeFormat))
                    SettingsRow(label = selected.channelName, value = recordingStatusLabel(selected.status))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(SettingsDesignTokens.space8)) {
                        RecordingActions(
                            item = selected,
                            onPlayRecording = onPlayRecording,
                            onStopRecording = onStopRecording,
                            onCancelRecording = onCancelRecording,
                            onSkipOccurrence = onSkipOccurrence,
                            onDeleteRecording = onDeleteRecording,
                            onRetryRecording = onRetryRecording,
                            onScheduleEnabledChange = onScheduleEnabledChange
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun RecordingActions(
    item: RecordingItem,
    onPlayRecording: (RecordingItem) -> Unit,
    onStopRecording: (RecordingItem) -> Unit,
    onCancelRecording: (RecordingItem) -> Unit,
    onSkipOccurrence: (RecordingItem) -> Unit,
    onDeleteRecording: (RecordingItem) -> Unit,
    onRetryRecording: (RecordingItem) -> Unit,
    onScheduleEnabledChange: (RecordingItem, Boolean) -> Unit
) {
    // The chips follow the item's status. A scheduled item can be disabled, skipped or cancelled.
    // A recording in progress can be played or stopped. A completed one can be played or deleted,
    // a failed one retried or deleted, and a cancelled one re-enabled or deleted. Destructive
    // actions use the live colour.
    when (item.status) {
        RecordingStatus.SCHEDULED -> {
            CompactRecordingActionChip(stringResource(R.string.settings_recording_disable), primary) { onScheduleEnabledChange(item, false) }
            // Skipping one occurrence is offered only for recurring schedules.
            if (item.recurrence != RecordingRecurrence.NONE) {
                CompactRecordingActionChip(stringResource(R.string.settings_recording_skip), primary) { onSkipOccurrence(item) }
            }
            CompactRecordingActionChip(stringResource(R.string.settings_recording_cancel), AppColors.live) { onCancelRecording(item) }
        }
        RecordingStatus.RECORDING -> {
            CompactRecordingActionChip(stringResource(R.string.settings_recording_play), primary) { onPlayRecording(item) }
            CompactRecordingActionChip(stringResource(R.string.settings_recording_stop), AppColors.live) { onStopRecording(item) }
        }
        RecordingStatus.COMPLETED -> {
            CompactRecordingActionChip(stringResource(R.string.settings_recording_play), primary) { onPlayRecording(item) }
            CompactRecordingActionChip(stringResource(R.string.settings_recording_delete), AppColors.live) { onDeleteRecording(item) }
        }
        RecordingStatus.FAILED -> {
            CompactRecordingActionChip(stringResource(R.string.settings_recording_retry), primary) { onRetryRecording(item) }
            CompactRecordingActionChip(stringResource(R.string.settings_recording_delete), AppColors.live) { onDeleteRecording(item) }
        }
        RecordingStatus.CANCELLED -> {
            // Re-enabling a cancelled recording goes through onScheduleEnabledChange with true,
            // the same callback the scheduled disable chip calls with false.
            CompactRecordingActionChip(stringResource(R.string.settings_recording_enable), primary) { onScheduleEnabledChange(item, true) }
            CompactRecordingActionChip(stringResource(R.string.settings_recording_delete), AppColors.live) { onDeleteRecording(item) }
        }
    }
}

@Composable
internal fun CompactRecordingActionChip(label: String, color: Color, onClick: () -> Unit) {
    // Passes straight through to CompactSettingsActionChip with no change.
    CompactSettingsActionChip(label = label, color = color, onClick = onClick)
}

@Composable
internal fun recordingStatusLabel(status: RecordingStatus): String = stringResource(
    when (status) {
        RecordingStatus.SCHEDULED -> R.string.settings_recording_status_scheduled
        RecordingStatus.RECORDING -> R.string.settings_recording_status_recording
        RecordingStatus.COMPLETED -> R.string.settings_recording_status_completed
        RecordingStatus.FAILED -> R.string.settings_recording_status_failed
        RecordingStatus.CANCELLED -> R.string.settings_recording_status_cancelled
    }
)

/**
 * Unlike recordingStatusLabel, this takes no resources and returns a colour for each status.
 */
internal fun recordingStatusAccent(status: RecordingStatus): Color = when (status) {
    RecordingStatus.SCHEDULED -> AppColors.info
    RecordingStatus.RECORDING -> AppColors.live
    RecordingStatus.COMPLETED -> AppColors.success
    RecordingStatus.FAILED -> AppColors.warning
    RecordingStatus.CANCELLED -> onSurfaceDim
}

/**
 * A recording with no programme title falls back to its channel name, and the same title is used
 * both for display and for search.
 */
private fun recordingTitle(item: RecordingItem): String = item.programTitle ?: item.channelName

/** The settings' date and time format: the system's, or the 12- or 24-hour clock chosen. */
internal fun createSettingsDateTimeFormat(appTimeFormat: AppTimeFormat): DateFormat = when (appTimeFormat) {
    // The system format uses a medium date and a short time in the device locale.
    AppTimeFormat.SYSTEM -> DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
    // The pattern h:mm a gives 9:05 PM, and HH:mm gives 21:05 for the same instant. Both patterns
    // use the default locale for day and month names.
    AppTimeFormat.HOUR_12 -> SimpleDateFormat("EEE d MMM, h:mm a", Locale.getDefault())
    AppTimeFormat.HOUR_24 -> SimpleDateFormat("EEE d MMM, HH:mm", Locale.getDefault())
}

/**
 * timestampMs is milliseconds since the epoch, and the result is in whatever zone the formatter
 * carries.
 */
internal fun formatTimestamp(timestampMs: Long, formatter: DateFormat): String = formatter.format(Date(timestampMs))

/** A finished recording is named by its file; the others by their time window (null here). */
internal fun recordingDisplaySubtitle(item: RecordingItem): String? =
    item.outputPath?.takeIf { item.status == RecordingStatus.COMPLETED }?.let { File(it).name }

/** The file a recording is written to, once there is one to play. */
internal fun playbackUrl(recording: RecordingItem): String? =
    recording.outputPath?.let(::File)?.takeIf { it.exists() }?.let { Uri.fromFile(it).toString() }
