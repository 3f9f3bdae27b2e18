/*
 * Marks a catalog section index job as queued for a provider and sync version, recording the
 * section's item count.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private class XtreamCatalogSectionQueuedJob(
    private val manager: SyncManager
) : suspend (Long, ContentType, Long, Int) -> Unit {
    override suspend fun invoke(providerId: Long, type: ContentType, syncVersion: Long, itemCount: Int) {
        // The five positional arguments after the item count are set to zero and the last error is
        // cleared, so a requeued job keeps no earlier error text.
        manager.upsertXtreamIndexJob(
            providerId, type.name, "QUEUED", syncVersion, itemCount, 0, 0, 0, 0, 0,
            lastAttemptAt = syncVersion, lastError = null
        )
    }
}
