/*
 * Defines a Room table row holding one category's paging progress, load status, last error and
 * retry bookkeeping for a provider.
 */
package com.bririro.data.local.entity

import androidx.room.Entity

/**
 * The composite key allows one row per providerId and categoryId pair, so writing a second row for
 * the same pair collides with the first.
 */
@Entity(tableName = "movie_category_hydration", primaryKeys = ["providerId", "categoryId"])
data class MovieCategoryHydrationEntity(
    val providerId: Long,
    val categoryId: Long,
    val lastHydratedAt: Long = 0,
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
    val retryAfterMs: Long = 0,
    val failureCount: Int = 0,
    val retryBudgetRemaining: Int = 3,
    val lastPageFingerprint: String? = null
)
