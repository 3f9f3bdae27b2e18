/*
 * Stores recording schedules keyed by recording id, with upsert adding or overwriting one schedule
 * at a time.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.bririro.data.local.entity.RecordingScheduleEntity

@Dao
interface RecordingScheduleDao {
    /**
     * Earliest start comes first, and recordingId orders schedules that share a start time.
     */
    @Query("SELECT * FROM recording_schedules ORDER BY scheduledStartMs, recordingId")
    suspend fun getAll(): List<RecordingScheduleEntity>

    @Query("SELECT * FROM recording_schedules WHERE recordingId = :recordingId")
    suspend fun getById(recordingId: String): RecordingScheduleEntity?

    @Upsert
    suspend fun upsert(schedule: RecordingScheduleEntity)

    /**
     * An unknown recording id is a no-op.
     */
    @Query("DELETE FROM recording_schedules WHERE recordingId = :recordingId")
    suspend fun delete(recordingId: String)
}
