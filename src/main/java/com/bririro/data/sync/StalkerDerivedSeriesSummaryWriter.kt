/*
 * Writes a batch of series derived from VOD data for one provider through
 * SyncManager.upsertVodDerivedSeriesSummaryBatch, using the given timestamp.
 */
package com.bririro.data.sync

import com.bririro.domain.model.Series

private class StalkerDerivedSeriesSummaryWriter(private val manager: SyncManager) {
    suspend operator fun invoke(providerId: Long, items: List<Series>, now: Long) {
        manager.upsertVodDerivedSeriesSummaryBatch(providerId, items, now)
    }
}
