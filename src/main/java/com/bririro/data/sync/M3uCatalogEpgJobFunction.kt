/*
 * Queues an EPG index job for a provider through SyncManager.upsertXtreamIndexJob, as a suspending
 * function of provider id and item count.
 */
package com.bririro.data.sync

private class M3uCatalogEpgJobFunction(
    private val manager: SyncManager
) : suspend (Long, Long) -> Unit {
    override suspend fun invoke(providerId: Long, itemCount: Long) {
        // Only providerId and itemCount vary per call, and lastError is always cleared.
        manager.upsertXtreamIndexJob(
            providerId,
            "EPG",
            "QUEUED",
            itemCount,
            1,
            0,
            0,
            0,
            lastError = null
        )
    }
}
