package com.bririro.data.sync

import com.bririro.domain.model.ContentType

/**
 * Stalker sections reuse the Xtream index job rows: phase QUEUED, worker scheduled, earlier
 * failure reason cleared.
 */
internal suspend fun SyncManager.queueStalkerCatalogSection(
    providerId: Long,
    contentType: ContentType,
    discoveredCategories: Int,
    now: Long
) {
    // The six zero counters reset the job's progress totals for the freshly queued section.
    upsertXtreamIndexJob(
        providerId = providerId,
        section = contentType.name,
        state = "QUEUED",
        now = now,
        totalCategories = discoveredCategories,
        0,
        0,
        0,
        0,
        0,
        0,
        scheduleWorker = true,
        nextScheduledAt = now,
        lastError = null
    )
}
