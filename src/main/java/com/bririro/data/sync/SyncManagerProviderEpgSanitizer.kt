/*
 * Exposes SyncManager.sanitizeThrowableMessage as a function from a possibly null Throwable to a
 * string.
 */
package com.bririro.data.sync

private class SyncManagerProviderEpgSanitizer(
    private val receiver: SyncManager,
) : (Throwable?) -> String {
    override fun invoke(error: Throwable?): String = receiver.sanitizeThrowableMessage(error)
}
