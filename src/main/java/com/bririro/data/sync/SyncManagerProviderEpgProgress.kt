/*
 * Wraps SyncManager.progress as a three-argument function value that passes the provider id,
 * callback and message through unchanged.
 */
package com.bririro.data.sync

private class SyncManagerProviderEpgProgress(
    private val receiver: SyncManager,
) : (Long, (String) -> Unit, String) -> Unit {
    override fun invoke(providerId: Long, onProgress: (String) -> Unit, message: String) {
        receiver.progress(providerId, onProgress, message)
    }
}
