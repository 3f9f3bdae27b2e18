package com.bririro.domain.manager

/**
 * One outcome per scheduled recording in the backup, in backup order.
 */
data class RecordingScheduleImportSummary(
    val outcomes: List<RecordingScheduleImportOutcome>
)
