/*
 * Fetches a provider and content type's hydration snapshot from the checkpoint store, passing
 * updatedAt along unchanged.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private suspend fun hydrationSnapshot(
    store: StalkerIndexCheckpointStore,
    providerId: Long,
    type: ContentType,
    updatedAt: Long
): StalkerHydrationSnapshot = store.getHydrationSnapshot(providerId, type, updatedAt)
