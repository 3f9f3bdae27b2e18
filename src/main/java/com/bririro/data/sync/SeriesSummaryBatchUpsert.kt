/*
 * Upserts a batch of series summaries for one provider through SyncManager with the given
 * importedAt timestamp.
 */
package com.bririro.data.sync

import com.bririro.domain.model.Series

private class SeriesSummaryBatchUpsert(
    private val manager: SyncManager
) {
    suspend operator fun invoke(providerId: Long, series: List<Series>, importedAt: Long) =
        with(manager) {
            // Unlike the movie batch upsert, no includeFields argument is passed here.
            upsertXtreamSeriesSummaryBatch(
                providerId = providerId,
                series = series,
                importedAt = importedAt
            )
        }
}
