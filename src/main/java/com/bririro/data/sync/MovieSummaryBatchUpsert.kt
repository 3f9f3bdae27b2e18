/*
 * Upserts a batch of movie summaries for one provider through SyncManager, stamping them with
 * importedAt.
 */
package com.bririro.data.sync

import com.bririro.domain.model.Movie

private class MovieSummaryBatchUpsert(
    private val manager: SyncManager
) {
    suspend operator fun invoke(providerId: Long, movies: List<Movie>, importedAt: Long) =
        with(manager) {
            // includeFields is always passed as false; callers cannot change it through this
            // adapter.
            upsertXtreamMovieSummaryBatch(
                providerId = providerId,
                movies = movies,
                importedAt = importedAt,
                includeFields = false
            )
        }
}
