/*
 * Builds the StalkerProvider client used during sync for a LegacyProvider by delegating to
 * SyncManager.createStalkerSyncProvider.
 */
package com.bririro.data.sync

import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.LegacyProvider

private class SyncManagerStalkerSyncExecutor2_1(
    private val syncManager: SyncManager
) : (LegacyProvider) -> StalkerProvider {
    override fun invoke(provider: LegacyProvider): StalkerProvider = syncManager.createStalkerSyncProvider(provider)
}
