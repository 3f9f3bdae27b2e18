/*
 * Gives the player its recording actions on top of the domain layer. Scheduling goes through the
 * ScheduleRecording use case with the content type fixed to live. Observing and cancelling
 * recordings go straight to the recording manager.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Program
import com.bririro.domain.model.RecordingItem
import com.bririro.domain.model.RecordingRecurrence
import com.bririro.domain.model.Result
import com.bririro.domain.usecase.ScheduleRecording
import com.bririro.domain.usecase.ScheduleRecordingCommand
import javax.inject.Inject

class PlayerRecordingCoordinator @Inject constructor(
    private val recordingManager: RecordingManager,
    private val scheduleRecording: ScheduleRecording
) {
    /**
     * Records the channel: the programme on air when there is one (once, daily or weekly), else
     * manualDurationMs from now.
     */
    suspend fun record(
        providerId: Long,
        channel: Channel,
        streamUrl: String,
        program: Program?,
        manualDurationMs: Long?,
        recurrence: RecordingRecurrence
    ): Result<RecordingItem> = scheduleRecording(
        ScheduleRecordingCommand(ContentType.LIVE, providerId, channel, streamUrl, program, manualDurationMs, recurrence)
    )

    /**
     * Initialised once when the coordinator is built, so every collector reads the one flow object
     * the manager returned.
     */
    val recordings = recordingManager.observeRecordingItems()

    suspend fun cancel(recordingId: String): Result<Unit> = recordingManager.cancelRecording(recordingId)
}
