/*
 * Writes each entry of a snapshot map to the DAO and then refreshes that entry's denormalized
 * progress; an empty snapshot does nothing.
 */
package com.bririro.data.repository

import com.bririro.data.mapper.toEntity
import com.bririro.domain.model.PlaybackHistory

internal suspend fun PlaybackHistoryRepositoryImpl.flushPendingResumeUpdatesLockedSnapshot(
    snapshot: Map<PlaybackKey, PlaybackHistory>
) {
    snapshot.values.forEach { item ->
        dao.insertOrUpdate(item.toEntity())
        // Called once per entry, right after its own insertOrUpdate, with the entry's content id,
        // type and provider.
        syncDenormalizedProgress(
            item.contentId,
            item.contentType,
            item.providerId
        )
    }
}
