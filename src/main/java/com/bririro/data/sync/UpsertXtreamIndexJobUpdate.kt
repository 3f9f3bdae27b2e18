/*
 * Unpacks an XtreamIndexJobUpdate into named arguments for upsertXtreamIndexJob, so callers can
 * build one value object instead of passing nine parameters.
 */
package com.bririro.data.sync

private suspend fun SyncManager.upsertXtreamIndexJobUpdate(
    update: XtreamIndexJobUpdate
) = upsertXtreamIndexJob(
    providerId = update.providerId,
    section = update.section,
    state = update.state,
    now = update.now,
    totalCategories = update.totalCategories,
    completedCategories = update.completedCategories,
    indexedRows = update.indexedRows,
    lastAttemptAt = update.lastAttemptAt,
    lastError = update.lastError
)
