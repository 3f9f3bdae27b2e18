/*
 * Records a failed fetch attempt for one provider, content type and category by handing every
 * argument to StalkerIndexCheckpointStore.markAttemptFailed.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private class StalkerAttemptFailedWriter(private val store: StalkerIndexCheckpointStore) {
    suspend operator fun invoke(
        providerId: Long,
        type: ContentType,
        categoryId: Long,
        snapshot: StalkerHydrationSnapshot,
        knownItemCount: Int,
        finishedAt: Long,
        message: String?,
        transient: Boolean,
        movieCategoryId: String?
    ) {
        // All nine arguments are passed in their declared order, and the store call is suspended
        // on directly.
        store.markAttemptFailed(providerId, type, categoryId, snapshot, knownItemCount, finishedAt, message, transient, movieCategoryId)
    }
}
