/*
 * Wraps the manager's throwable message sanitizer as a plain function value.
 */
package com.bririro.data.sync

private class StalkerSanitizeThrowableMessage(
    private val manager: SyncManager
) : (Throwable) -> String {
    override fun invoke(error: Throwable): String = manager.sanitizeThrowableMessage(error)
}
