/*
 * Prunes stale local content rows for one provider and type through the index DAO, returning its
 * Int result.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private suspend fun pruneStaleRows(
    manager: SyncManager,
    providerId: Long,
    type: ContentType
): Int = manager.xtreamContentIndexDao.pruneStaleLocalContentRows(
    providerId,
    type.name
)
