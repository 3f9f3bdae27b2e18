/*
 * Exposes SyncManager.progress as a function value, passing timer, callback and message through
 * unchanged.
 */
package com.bririro.data.sync

private class LiveProgressReporter(
    private val manager: SyncManager
) : (Long, (String) -> Unit, String) -> Unit {
    override fun invoke(resetTimer: Long, progress: (String) -> Unit, message: String) {
        manager.progress(resetTimer, progress, message)
    }
}
