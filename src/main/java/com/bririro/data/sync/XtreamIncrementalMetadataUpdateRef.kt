/*
 * Hands incremental sync results for one provider and content type to the manager's summary
 * metadata update, passing item count, optional extraction mode and sync version through
 * unchanged.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private class XtreamIncrementalMetadataUpdateRef(
    private val manager: SyncManager
) : suspend (Long, ContentType, Int, String?, Long) -> Unit {
    override suspend fun invoke(providerId: Long, type: ContentType, itemCount: Int, extractionMode: String?, syncVersion: Long) =
        manager.updateXtreamSummaryMetadata(providerId, type, itemCount, extractionMode, syncVersion)
}
