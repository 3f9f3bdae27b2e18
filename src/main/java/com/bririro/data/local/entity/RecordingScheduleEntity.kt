package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A recording of the schedule as it is kept across restarts: the window a user asked for when
 * scheduling it, before padding (requestedStartMs, requestedEndMs), and the padded window, status
 * and output file it has now. Recurring recordings share a recurringRuleId; recurrence and status
 * are enum names.
 */
@Entity(tableName = "recording_schedules")
data class RecordingScheduleEntity(
    @PrimaryKey val recordingId: String,
    val requestedStartMs: Long,
    val requestedEndMs: Long,
    val recurringRuleId: String? = null,
    val providerId: Long = 0,
    val channelId: Long = 0,
    val channelName: String = "",
    val streamUrl: String = "",
    val programTitle: String? = null,
    val scheduledStartMs: Long = requestedStartMs,
    val scheduledEndMs: Long = requestedEndMs,
    val recurrence: String = "NONE",
    val status: String = "SCHEDULED",
    val outputPath: String? = null
)
