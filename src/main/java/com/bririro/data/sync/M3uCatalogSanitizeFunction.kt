/*
 * Exposes SyncManager.sanitizeThrowableMessage as a function value that turns a throwable, which
 * may be null, into a string.
 */
package com.bririro.data.sync

private class M3uCatalogSanitizeFunction(
    private val manager: SyncManager
) : (Throwable?) -> String {
    override fun invoke(throwable: Throwable?): String = manager.sanitizeThrowableMessage(throwable)
}
