/*
 * A step that commits categories through store.applyCategories, always passing the fixed "LIVE"
 * argument.
 */
package com.bririro.data.sync

internal class CommitCategoriesStep(
    private val store: SyncCatalogStore,
    private val providerId: Long,
    private val sessionId: Long
) {
    suspend operator fun invoke() {
        store.applyCategories(providerId, sessionId, "LIVE")
    }
}
