package com.bririro.domain.model

/**
 * A scheduled, running or finished recording, identified by a string id. Times are epoch
 * milliseconds; recurring recordings share a recurringRuleId.
 */
data class RecordingItem(
    val id: String,
    val providerId: Long,
    val channelId: Long,
    val channelName: String,
    val streamUrl: String,
    val programTitle: String? = null,
    val scheduledStartMs: Long,
    val scheduledEndMs: Long,
    val recurrence: RecordingRecurrence = RecordingRecurrence.NONE,
    val recurringRuleId: String? = null,
    val status: RecordingStatus = RecordingStatus.SCHEDULED,
    val outputPath: String? = null
)

/**
 * A request to record a channel between two times. The padding is how much earlier and later
 * than the programme the recording was asked to run.
 */
data class RecordingRequest(
    val providerId: Long,
    val channelId: Long,
    val channelName: String,
    val streamUrl: String,
    val scheduledStartMs: Long,
    val scheduledEndMs: Long,
    val programTitle: String? = null,
    val recurrence: RecordingRecurrence = RecordingRecurrence.NONE,
    val recurringRuleId: String? = null,
    val paddingBeforeMs: Long = 0,
    val paddingAfterMs: Long = 0
)

/**
 * Declaration order is the order of the status filter chips.
 */
enum class RecordingStatus {
    SCHEDULED,
    RECORDING,
    COMPLETED,
    FAILED,
    CANCELLED
}

enum class RecordingRecurrence {
    NONE,
    DAILY,
    WEEKLY
}
