package com.bririro.domain.manager

import com.bririro.domain.model.RecordingItem
import com.bririro.domain.model.RecordingRequest
import com.bririro.domain.model.Result
import kotlinx.coroutines.flow.Flow

interface RecordingManager {
    /**
     * Fails with a message containing "conflicts" when the window overlaps scheduled recordings.
     */
    suspend fun scheduleRecording(request: RecordingRequest): Result<RecordingItem>

    suspend fun cancelRecording(recordingId: String): Result<Unit>

    /** Stops a running capture; what it wrote is kept. */
    suspend fun stopRecording(recordingId: String): Result<Unit>

    /** Removes the recording from the schedule, with its file. */
    suspend fun deleteRecording(recordingId: String): Result<Unit>

    /** Schedules a failed or cancelled recording again for its window, if that is still to come. */
    suspend fun retryRecording(recordingId: String): Result<Unit>

    /** Moves a recurring recording that has not started to its next occurrence. */
    suspend fun skipOccurrence(recordingId: String): Result<Unit>

    /** Turns a recording that has not started off (cancelled) or on again (scheduled). */
    suspend fun setScheduleEnabled(recordingId: String, enabled: Boolean): Result<Unit>

    /**
     * The provider's scheduled or running recordings that overlap startTime..endTime.
     */
    suspend fun getConflictingRecordings(startTime: Long, endTime: Long, providerId: Long): List<RecordingItem>

    /** Every recording the schedule holds, as it changes. */
    fun observeRecordingItems(): Flow<List<RecordingItem>>
}
