/*
 * Exposes the manager's category failure warning builder as a plain three-argument function
 * returning the warning text.
 */
package com.bririro.data.sync

private class StalkerCategoryFailureWarning(
    private val manager: SyncManager
) : (String, String, Throwable) -> String {
    override fun invoke(
        contentLabel: String,
        categoryRef: String,
        throwable: Throwable
    ): String = manager.categoryFailureWarning(contentLabel, categoryRef, throwable)
}
