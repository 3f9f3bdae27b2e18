/*
 * Holds, as a Room table row, the paging, completion and retry bookkeeping for loading one series
 * category from one provider.
 */
package com.bririro.data.local.entity

import androidx.room.Entity

/**
 * The composite key allows one row per providerId and categoryId pair; a fresh row starts with
 * status "IDLE", zeroed page counters and a retryBudgetRemaining of 3.
 */
@Entity(tableName = "series_category_hydration", primaryKeys = ["providerId", "categoryId"])
data class SeriesCategoryHydrationEntity(
    val providerId: Long,
    val categoryId: Long,
    val lastHydratedAt: Long = 0L,
    val itemCount: Int = 0,
    val lastStatus: String = "IDLE",
    val lastError: String? = null,
    val lastLoadedPage: Int = 0,
    val lastAttemptedPage: Int = 0,
    val lastSuccessfulPage: Int = 0,
    val totalPages: Int = 0,
    val advertisedTotalItems: Int? = null,
    val advertisedTotalPages: Int? = null,
    val isComplete: Boolean = false,
    val pageSize: Int = 0,
    val retryAfterMs: Long = 0L,
    val failureCount: Int = 0,
    val retryBudgetRemaining: Int = 3,
    val lastPageFingerprint: String? = null
)
