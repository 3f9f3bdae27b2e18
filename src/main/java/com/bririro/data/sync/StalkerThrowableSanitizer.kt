/*
 * Turns an error into a message string using SyncManager.sanitizeThrowableMessage.
 */
package com.bririro.data.sync

private class StalkerThrowableSanitizer(private val manager: SyncManager) {
    operator fun invoke(error: Throwable): String = manager.sanitizeThrowableMessage(error)
}
