/*
 * Exposes the DAO's rebuildChannelFts call as a step that takes no arguments.
 */
package com.bririro.data.sync

internal class ChannelFtsRebuildStep(
    private val store: SyncCatalogStore
) {
    suspend operator fun invoke() {
        store.catalogSyncDao.rebuildChannelFts()
    }
}
