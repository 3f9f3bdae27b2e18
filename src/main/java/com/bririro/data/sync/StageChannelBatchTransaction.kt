/*
 * Stages a channel batch for a sync session after a capacity check against the per-provider
 * channel limit, then builds and inserts stage rows.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.ChannelEntity

internal suspend fun SyncCatalogStore.stageChannelBatchTransaction(
    providerId: Long,
    sessionId: Long,
    batch: List<ChannelEntity>
) {
    val existingCount = catalogSyncDao.countChannelStages(providerId, sessionId)
    requireStageCapacity(
        existingCount = existingCount,
        incomingUniqueCount = batch.distinctBy { it.streamId }.size,
        limit = sizeLimits.maxChannelsPerProvider,
        itemLabel = "channel"
    )
    insertStageRows(
        rows = buildChannelStages(providerId, sessionId, batch),
        insertStages = catalogSyncDao::insertChannelStages
    )
}
