/*
 * Exposes the manager's throwable message sanitizer as a function value for incremental sync code.
 */
package com.bririro.data.sync

private class XtreamIncrementalSanitizeRef(
    private val manager: SyncManager
) : (Throwable) -> String {
    override fun invoke(t: Throwable): String = manager.sanitizeThrowableMessage(t)
}
