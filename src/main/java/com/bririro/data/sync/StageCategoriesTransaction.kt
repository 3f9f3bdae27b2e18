/*
 * Stages category rows for a sync session after checking, per category type, the already staged
 * count plus the incoming rows against one per-type limit.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryImportStageEntity

internal suspend fun SyncCatalogStore.stageCategoriesTransaction(
    rows: List<CategoryImportStageEntity>,
    providerId: Long,
    sessionId: Long
) {
    // The incoming count is the raw group size, so duplicate rows within a type each count.
    rows.groupBy { it.type }.forEach { (type, categories) ->
        val existingCount = catalogSyncDao.countCategoryStages(providerId, sessionId, type.name)
        requireStageCapacity(
            existingCount = existingCount,
            incomingUniqueCount = categories.size,
            limit = sizeLimits.maxM3uCategoriesPerType,
            itemLabel = "${type.name.lowercase()} category"
        )
    }
    insertStageRows(rows, catalogSyncDao::insertCategoryStages)
}
