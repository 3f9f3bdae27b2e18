/*
 * Wraps SyncManager.sanitizeThrowableMessage as a function value from Throwable to String.
 */
package com.bririro.data.sync

private class ThrowableMessageSanitizer(
    private val manager: SyncManager
) : (Throwable) -> String {
    override fun invoke(throwable: Throwable): String = manager.sanitizeThrowableMessage(throwable)
}
