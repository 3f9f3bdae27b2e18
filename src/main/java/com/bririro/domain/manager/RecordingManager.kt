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

    /**
     * The provider's scheduled or running recordings that overlap startTime..endTime.
     */
    suspend fun getConflictingRecordings(startTime: Long, endTime: Long, providerId: Long): List<RecordingItem>

    /** Every recording the schedule holds, as it changes. */
    fun observeRecordingItems(): Flow<List<RecordingItem>>
}
