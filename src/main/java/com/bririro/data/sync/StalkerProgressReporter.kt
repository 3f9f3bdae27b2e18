/*
 * Offers the manager's progress function as a plain function value, or through a small wrapper
 * that calls it.
 */
package com.bririro.data.sync

internal fun reportStalkerProgress(
    manager: SyncManager,
): (Long, (String) -> Unit, String) -> Unit = manager::progress

private class StalkerProgressReporter(private val manager: SyncManager) {
    operator fun invoke(providerId: Long, onProgress: ((String) -> Unit)?, message: String) =
        manager.progress(providerId, onProgress, message)
}
