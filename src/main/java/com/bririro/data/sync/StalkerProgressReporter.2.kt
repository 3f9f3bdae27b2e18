package com.bririro.data.sync

private class StalkerProgressReporter(private val manager: SyncManager) {
    /**
     * onProgress may be null and reaches the manager unchanged.
     */
    operator fun invoke(providerId: Long, onProgress: ((String) -> Unit)?, message: String) =
        manager.progress(providerId, onProgress, message)
}
