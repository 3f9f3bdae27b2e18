package com.bririro.data.sync

import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.dao.SyncMetadataDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The provider syncs' life across app starts.
 */
@Singleton
class ProviderSyncLifecycle @Inject constructor(
    private val providerDao: ProviderDao,
    private val syncMetadataDao: SyncMetadataDao,
    private val workScheduler: ProviderSyncWorkScheduler
) {
    /**
     * A provider that never finished a sync, or whose last sync failed, is synced again at start.
     */
    suspend fun resumeUnfinishedSyncs() {
        providerDao.getAllSync()
            .filter { it.lastSyncedAt == 0L || syncMetadataDao.getSync(it.id)?.lastSyncStatus == "ERROR" }
            .forEach { workScheduler.scheduleProviderSync(it.id, force = false) }
    }
}
