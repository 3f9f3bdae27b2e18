/*
 * Removes the index job rows for one provider id through xtreamIndexJobDao, as a suspending call.
 */
package com.bririro.data.sync

private class SyncManagerStalkerIndexContinuationCoordinator2_6(
    private val syncManager: SyncManager
) : suspend (Long) -> Unit {
    override suspend fun invoke(providerId: Long) {
        syncManager.xtreamIndexJobDao.deleteByProvider(providerId)
    }
}
