/*
 * Records that a content section's index job is running, using the enum name as the section key.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private suspend fun SyncManager.upsertXtreamSectionJob(
    providerId: Long,
    type: ContentType,
    now: Long
) = upsertXtreamIndexJob(
    providerId = providerId,
    section = type.name,
    state = "RUNNING",
    now = now,
    lastAttemptAt = now
)
