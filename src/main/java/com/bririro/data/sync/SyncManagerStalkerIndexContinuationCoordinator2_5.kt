/*
 * Lists the ids of every stored provider whose type is STALKER_PORTAL, in the order the DAO
 * returns them. It yields an empty list when there are none.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ProviderType

private class SyncManagerStalkerIndexContinuationCoordinator2_5(
    private val syncManager: SyncManager
) : suspend () -> List<Long> {
    override suspend fun invoke(): List<Long> =
        syncManager.providerDao.getAllSync()
            .filter { provider -> provider.type == ProviderType.STALKER_PORTAL }
            .map { provider -> provider.id }
}
