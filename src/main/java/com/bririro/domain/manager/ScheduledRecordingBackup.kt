package com.bririro.domain.manager

import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.RecordingRecurrence

/**
 * A scheduled recording with the identity of its provider. The scheduled window includes the
 * padding; the requested window and the paddings are null in backups written before they were
 * stored.
 */
data class ScheduledRecordingBackup(
    val providerServerUrl: String,
    val providerUsername: String,
    val providerStalkerMacAddress: String?,
    val channelId: Long,
    val channelName: String,
    val streamUrl: String,
    val scheduledStartMs: Long,
    val scheduledEndMs: Long,
    val requestedStartMs: Long? = null,
    val requestedEndMs: Long? = null,
    val paddingBeforeMs: Long? = null,
    val paddingAfterMs: Long? = null,
    val programTitle: String? = null,
    val recurrence: RecordingRecurrence = RecordingRecurrence.NONE,
    val recurringRuleId: String? = null,
    val providerType: ProviderType? = null
)
