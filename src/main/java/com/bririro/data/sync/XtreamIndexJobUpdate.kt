package com.bririro.data.sync

/**
 * One write to an index section's job row, field for field as SyncManager.upsertXtreamIndexJob
 * takes it.
 */
data class XtreamIndexJobUpdate(
    val providerId: Long,
    val section: String,
    val state: String,
    val now: Long,
    val totalCategories: Int = 0,
    val completedCategories: Int = 0,
    val indexedRows: Int = 0,
    val lastAttemptAt: Long? = null,
    val lastError: String? = null
)
