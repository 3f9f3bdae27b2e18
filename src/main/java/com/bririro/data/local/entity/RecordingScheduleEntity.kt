package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The window a user asked for when scheduling a recording, before padding; recurring
 * recordings share a recurringRuleId.
 */
@Entity(tableName = "recording_schedules")
data class RecordingScheduleEntity(
    @PrimaryKey val recordingId: String,
    val requestedStartMs: Long,
    val requestedEndMs: Long,
    val recurringRuleId: String? = null
)
