/*
 * Rolls back an unfinished Stalker provider edit by writing back the earlier provider row and its
 * previous portal state. It acts only while the edit's revision is still the newest and sits in
 * PENDING, SYNCING or FAILED. It returns true when it restored and false when it left everything
 * unchanged.
 */
package com.bririro.data.repository

import com.bririro.data.local.entity.ProviderConfigRevisionState
import com.bririro.data.local.entity.StalkerPortalStateEntity
import com.bririro.data.mapper.toEntity
import com.bririro.domain.model.LegacyProvider

private class StalkerEditRestorer(
    private val repository: ProviderRepositoryImpl,
    private val pendingEdit: ProviderRepositoryImpl.PendingProviderEdit,
    private val existingProvider: LegacyProvider,
    private val previousPortalState: StalkerPortalStateEntity?
) {
    suspend operator fun invoke(): Boolean {
        val pendingState = repository.providerConfigRevisionDao.getState(
            pendingEdit.candidate.id,
            pendingEdit.revision
        )
        val pendingRevisionIsStillCurrent = pendingState in setOf(
            ProviderConfigRevisionState.PENDING,
            ProviderConfigRevisionState.SYNCING,
            ProviderConfigRevisionState.FAILED
        )
        // Restore only while the edit is unfinished and no newer revision has been recorded.
        val isCurrentRevision = pendingRevisionIsStillCurrent &&
            repository.providerConfigRevisionDao.latestRevision(pendingEdit.candidate.id) == pendingEdit.revision
        // Example: pending revision 3 but latest revision 4 means a newer edit exists, so nothing
        // is restored.
        if (!isCurrentRevision) return false

        // The provider row is written back before the portal state is handed to the store.
        repository.providerDao.update(existingProvider.toEntity())
        repository.stalkerPortalStateStore.restore(existingProvider.id, previousPortalState)
        return true
    }
}
