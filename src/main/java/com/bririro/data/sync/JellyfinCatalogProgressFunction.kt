/*
 * Wraps SyncManager.progress as a three-argument function value that passes the provider id, the
 * callback and the message through unchanged.
 */
package com.bririro.data.sync

private class JellyfinCatalogProgressFunction(
    private val manager: SyncManager
) : (Long, (String) -> Unit, String) -> Unit {
    override fun invoke(providerId: Long, onProgress: (String) -> Unit, message: String) {
        manager.progress(providerId, onProgress, message)
    }
}
