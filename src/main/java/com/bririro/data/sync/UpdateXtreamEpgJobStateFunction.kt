/*
 * A suspending function value that forwards Xtream EPG job state for a provider to
 * SyncManager.updateXtreamEpgJobState.
 */
package com.bririro.data.sync

import com.bririro.domain.model.LegacyProvider

private class UpdateXtreamEpgJobStateFunction(
    private val manager: SyncManager
) : suspend (LegacyProvider, String?, Long, Int?, Long?, Long?, String?) -> Unit {
    override suspend fun invoke(
        provider: LegacyProvider,
        status: String?,
        jobId: Long,
        progress: Int?,
        total: Long?,
        processed: Long?,
        message: String?
    ) {
        // Arguments keep their order, and nullable status, progress, total, processed and message
        // reach the manager unchanged.
        manager.updateXtreamEpgJobState(provider, status, jobId, progress, total, processed, message)
    }
}
