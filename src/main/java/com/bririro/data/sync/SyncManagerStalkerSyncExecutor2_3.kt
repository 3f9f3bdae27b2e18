/*
 * Reports a progress message through SyncManager.progress. The start timestamp, callback and
 * message are passed in the same order they are received.
 */
package com.bririro.data.sync

private class SyncManagerStalkerSyncExecutor2_3(
    private val syncManager: SyncManager
) : (Long, (String) -> Unit, String) -> Unit {
    override fun invoke(
        progressStatusStartedAt: Long,
        onProgress: (String) -> Unit,
        message: String
    ) = syncManager.progress(progressStatusStartedAt, onProgress, message)
}
