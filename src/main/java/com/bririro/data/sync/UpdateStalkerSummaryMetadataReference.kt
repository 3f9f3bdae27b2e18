/*
 * Forwards a row count, optional payload digest and timestamp for a provider and content type to
 * the manager's summary metadata update.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private suspend fun updateStalkerSummaryMetadata(
    manager: SyncManager,
    providerId: Long,
    type: ContentType,
    rowCount: Int,
    payloadDigest: String?,
    timestamp: Long
) = manager.updateStalkerSummaryMetadata(
    providerId,
    type,
    rowCount,
    payloadDigest,
    timestamp
)
