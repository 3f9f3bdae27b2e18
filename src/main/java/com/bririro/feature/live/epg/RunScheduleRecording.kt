/*
 * Schedules a live recording of a channel's program and turns the outcome into UI state. Success
 * or a plain failure becomes a status message. When the error reports a conflict and overlapping
 * recordings exist, the state gets conflict details with a pending request built from the same
 * inputs.
 */
package com.bririro.feature.live.epg

import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Program
import com.bririro.domain.model.RecordingRecurrence
import com.bririro.domain.model.RecordingRequest
import com.bririro.domain.model.Result
import com.bririro.domain.usecase.ScheduleRecordingCommand
import kotlinx.coroutines.flow.update

internal suspend fun EpgViewModel.runScheduleRecording(
    channel: Channel,
    program: Program,
    recurrence: RecordingRecurrence
) {
    when (
        val result = scheduleRecording(
            ScheduleRecordingCommand(
                ContentType.LIVE,
                channel.providerId,
                channel,
                channel.streamUrl,
                program,
                null,
                recurrence
            )
        )
    ) {
        is Result.Success -> {
            _uiState.update { it.copy(statusMessage = "Recording scheduled: ${program.title}") }
        }

        is Result.Error -> {
            val message = result.message.orEmpty()
            // A conflict is recognised only by the error text containing "conflicts", ignoring
            // case. Any other error shows its message, or a default text when the message is
            // blank.
            if (!message.contains("conflicts", ignoreCase = true)) {
                _uiState.update {
                    it.copy(statusMessage = message.ifBlank { "Failed to schedule recording" })
                }
                return
            }

            // The window never starts before now, so a program already running is covered from the
            // current time. For example, a program starting at 10:00 and checked at 10:15 gives a
            // window from 10:15 to the program's end.
            val conflictWindowStart = maxOf(System.currentTimeMillis(), program.startTime)
            val conflictingRecordings = recordingManager.getConflictingRecordings(
                startTime = conflictWindowStart,
                endTime = program.endTime,
                providerId = channel.providerId
            )

            // The pending request carries the clipped window and the recurrence. The title falls
            // back to the channel name when the program title is null.
            if (conflictingRecordings.isNotEmpty()) {
                _uiState.update {
                    it.copy(
                        conflictInfo = RecordingConflictInfo(
                            conflictingRecordings = conflictingRecordings,
                            pendingRequest = RecordingRequest(
                                providerId = channel.providerId,
                                channelId = channel.id,
                                channelName = channel.name,
                                streamUrl = channel.streamUrl,
                                scheduledStartMs = conflictWindowStart,
                                scheduledEndMs = program.endTime,
                                programTitle = program.title,
                                recurrence = recurrence
                            ),
                            programTitle = program.title ?: channel.name
                        )
                    )
                }
            } else {
                // If no overlapping recordings are found, the conflict error is reported like any
                // other failure.
                _uiState.update {
                    it.copy(statusMessage = message.ifBlank { "Failed to schedule recording" })
                }
            }
        }

        else -> Unit
    }
}
