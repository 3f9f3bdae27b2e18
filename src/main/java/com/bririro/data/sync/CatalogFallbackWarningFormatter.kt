/*
 * Adapts SyncManager's full-catalog fallback warning to a plain two-argument function, forwarding
 * category name and throwable unchanged.
 */
package com.bririro.data.sync

private class CatalogFallbackWarningFormatter(
    private val manager: SyncManager
) : (String, Throwable) -> String {
    override fun invoke(categoryName: String, throwable: Throwable): String =
        manager.fullCatalogFallbackWarning(categoryName, throwable)
}
