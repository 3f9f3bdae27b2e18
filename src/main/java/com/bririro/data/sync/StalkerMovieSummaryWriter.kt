/*
 * Writes a batch of movies for one provider using the Xtream movie summary upsert, stamped with
 * now.
 */
package com.bririro.data.sync

import com.bririro.domain.model.Movie

private class StalkerMovieSummaryWriter(private val manager: SyncManager) {
    suspend operator fun invoke(providerId: Long, items: List<Movie>, now: Long) {
        // The fourth argument is always false for calls made from this writer.
        manager.upsertXtreamMovieSummaryBatch(providerId, items, now, false)
    }
}
