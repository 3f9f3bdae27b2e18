/*
 * Turns a ScheduleRecordingCommand into a RecordingRequest and hands it to RecordingManager,
 * returning the manager's Result unchanged.
 */
package com.bririro.domain.usecase

import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.model.RecordingItem
import com.bririro.domain.model.RecordingRequest
import com.bririro.domain.model.Result
import javax.inject.Inject

/**
 * Schedules the recording a command describes. A program already airing is recorded from now, so
 * a 20:00-21:00 show scheduled at 20:15 records 20:15-21:00.
 */
class ScheduleRecording @Inject constructor(
    private val recordingManager: RecordingManager
) {
    suspend operator fun invoke(command: ScheduleRecordingCommand): Result<RecordingItem> {
        val now = System.currentTimeMillis()
        val program = command.program
        // Without a program the recording starts now; a program not yet on air keeps its own
        // start, so a 21:00 show scheduled at 20:15 still starts at 21:00.
        val startMs = program?.let { maxOf(now, it.startTime) } ?: now
        // A program's end time wins over manualDurationMs even when both are set; with neither,
        // the error Result is returned before RecordingManager is called.
        val endMs = program?.endTime
            ?: command.manualDurationMs?.let { now + it }
            ?: return Result.error("No program or duration to record")
        return recordingManager.scheduleRecording(
            RecordingRequest(
                providerId = command.providerId,
                channelId = command.channel.id,
                channelName = command.channel.name,
                streamUrl = command.streamUrl,
                scheduledStartMs = startMs,
                scheduledEndMs = endMs,
                programTitle = program?.title,
                recurrence = command.recurrence
            )
        )
    }
}
