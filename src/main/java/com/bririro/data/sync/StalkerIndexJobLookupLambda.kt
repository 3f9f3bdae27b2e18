/*
 * Looks up the stored index job for a provider and content type, returning the store's nullable
 * result as is.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.StalkerIndexJobEntity
import com.bririro.domain.model.ContentType

private suspend fun stalkerIndexJobLookup(
    manager: SyncManager,
    providerId: Long,
    type: ContentType
): StalkerIndexJobEntity? = manager.stalkerIndexJobStore.get(providerId, type)
