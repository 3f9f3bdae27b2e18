/*
 * Looks up the stored Xtream index job for one sync session and content type, or null.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.XtreamIndexJobEntity
import com.bririro.domain.model.ContentType

private class XtreamIndexJobLookup(
    private val manager: SyncManager
) {
    /**
     * ContentType is matched by its enum name, so renaming a constant changes the key.
     */
    suspend operator fun invoke(sessionId: Long, type: ContentType): XtreamIndexJobEntity? =
        manager.xtreamIndexJobDao.get(sessionId, type.name)
}
