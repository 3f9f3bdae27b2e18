/*
 * Reads the hydration snapshot for a provider, content type and snapshot epoch from
 * StalkerIndexCheckpointStore. All three arguments are passed through unchanged.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private class SyncManagerStalkerIndexContinuationCoordinator2_2(
    private val checkpointStore: StalkerIndexCheckpointStore
) : suspend (Long, ContentType, Long) -> StalkerHydrationSnapshot {
    override suspend fun invoke(
        providerId: Long,
        type: ContentType,
        snapshotEpoch: Long
    ): StalkerHydrationSnapshot = checkpointStore.getHydrationSnapshot(providerId, type, snapshotEpoch)
}
