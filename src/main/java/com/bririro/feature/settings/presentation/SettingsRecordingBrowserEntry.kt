/*
 * Shows the settings recording browser dialog and connects it to the view model and the platform.
 * It renders nothing while hidden. When shown, it passes the list data and time format from
 * uiState. Management actions go to SettingsViewModel by recording id, and playback goes to
 * SettingsPlatformHost.
 */
package com.bririro.feature.settings.presentation

import androidx.compose.runtime.Composable
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.feature.settings.api.SettingsPlatformHost
import com.bririro.feature.settings.api.SettingsRecordingPlaybackRequest

@Composable
internal fun SettingsRecordingBrowserDialog(
    visible: Boolean,
    uiState: SettingsUiState,
    selectedRecordingId: String?,
    onSelectedRecordingChange: (String?) -> Unit,
    onShowRecordingBrowserDialogChange: (Boolean) -> Unit,
    platformHost: SettingsPlatformHost,
    viewModel: SettingsViewModel,
) {
    // Returning early skips both composing the dialog and the television-device lookup while it is
    // hidden.
    if (!visible) return

    // Playback starts only when playbackUrl returns a non-blank URL; otherwise the tap does
    // nothing. The title falls back to the channel name. The numeric id masks the string hash to
    // 31 bits, so a hash of -5 becomes 2147483643. Dismissing only reports false through the
    // visibility callback.
    RecordingBrowserDialog(
        recordingItems = uiState.recordingItems,
        selectedRecordingId = selectedRecordingId,
        onSelectedRecordingChange = onSelectedRecordingChange,
        onDismiss = { onShowRecordingBrowserDialogChange(false) },
        onPlayRecording = { recording ->
            playbackUrl(recording)?.takeIf { it.isNotBlank() }?.let { url ->
                platformHost.playRecording(
                    SettingsRecordingPlaybackRequest(
                        url,
                        recording.programTitle ?: recording.channelName,
                        // Non-negative id derived from the recording id
                        recording.id.hashCode().toLong() and Int.MAX_VALUE.toLong(),
                        recording.providerId,
                        "MOVIE",
                    )
                )
            }
        },
        onStopRecording = { recording -> viewModel.stopRecording(recording.id) },
        onCancelRecording = { recording -> viewModel.cancelRecording(recording.id) },
        onSkipOccurrence = { recording -> viewModel.skipOccurrence(recording.id) },
        onDeleteRecording = { recording -> viewModel.deleteRecording(recording.id) },
        onRetryRecording = { recording -> viewModel.retryRecording(recording.id) },
        onScheduleEnabledChange = { recording, enabled ->
            viewModel.setRecordingScheduleEnabled(recording.id, enabled)
        },
        appTimeFormat = uiState.appTimeFormat,
        isTelevision = rememberIsTelevisionDevice(),
    )
}
