/*
 * Returns the manager's current indexed row count for one provider and content type.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private suspend fun currentStalkerIndexedRowCount(
    manager: SyncManager,
    providerId: Long,
    type: ContentType
): Int = manager.currentStalkerIndexedRowCount(providerId, type)
