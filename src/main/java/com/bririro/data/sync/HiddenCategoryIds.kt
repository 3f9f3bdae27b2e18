/*
 * Gets the hidden category IDs that a pending backup restore needs for one provider and content
 * type.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private suspend fun SyncManager.hiddenCategoryIds(
    providerId: Long,
    type: ContentType
): Set<Long> = pendingBackupRestoreCoordinator?.requiredHiddenCategoryIds(providerId, type).orEmpty()
