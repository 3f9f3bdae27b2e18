package com.bririro.domain.usecase

import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Program
import com.bririro.domain.model.RecordingRecurrence

/**
 * A request to record a channel: the program's window when program is set, otherwise
 * manualDurationMs from now.
 */
data class ScheduleRecordingCommand(
    val contentType: ContentType,
    val providerId: Long,
    val channel: Channel,
    val streamUrl: String,
    val program: Program?,
    val manualDurationMs: Long?,
    val recurrence: RecordingRecurrence
)
