package com.bririro.domain.manager

import com.bririro.domain.model.RecordingRecurrence

/**
 * reason explains skips and failures; it is null for imported schedules.
 */
data class RecordingScheduleImportOutcome(
    val channelName: String,
    val programTitle: String?,
    val scheduledStartMs: Long,
    val scheduledEndMs: Long,
    val recurrence: RecordingRecurrence,
    val disposition: RecordingScheduleImportDisposition,
    val reason: String? = null
)
