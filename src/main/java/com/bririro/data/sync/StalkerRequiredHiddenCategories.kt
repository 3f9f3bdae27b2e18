/*
 * Supplies the category ids that must stay hidden for a provider and content type, taken from the
 * pending backup-restore coordinator or empty when none exists.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private class StalkerRequiredHiddenCategories(
    private val manager: SyncManager
) : suspend (Long, ContentType) -> Set<Long> {
    override suspend fun invoke(
        providerId: Long,
        type: ContentType
    ): Set<Long> = manager.pendingBackupRestoreCoordinator?.requiredHiddenCategoryIds(
        providerId,
        type
    ) ?: emptySet()
}
