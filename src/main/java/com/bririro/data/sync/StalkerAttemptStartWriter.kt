/*
 * Records the start of a fetch attempt by passing the provider, type, category, snapshot, known
 * item count and start time to the checkpoint store.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private class StalkerAttemptStartWriter(private val store: StalkerIndexCheckpointStore) {
    suspend operator fun invoke(
        providerId: Long,
        type: ContentType,
        categoryId: Long,
        snapshot: StalkerHydrationSnapshot,
        knownItemCount: Int,
        startedAt: Long
    ) {
        // Nothing is checked or changed here; startedAt reaches the store as given.
        store.markAttemptStarted(providerId, type, categoryId, snapshot, knownItemCount, startedAt)
    }
}
