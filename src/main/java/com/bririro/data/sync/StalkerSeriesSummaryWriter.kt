/*
 * Writes a batch of series for one provider using the Xtream series summary upsert, stamped with
 * now.
 */
package com.bririro.data.sync

import com.bririro.domain.model.Series

private class StalkerSeriesSummaryWriter(private val manager: SyncManager) {
    suspend operator fun invoke(providerId: Long, items: List<Series>, now: Long) {
        manager.upsertXtreamSeriesSummaryBatch(providerId, items, now)
    }
}
