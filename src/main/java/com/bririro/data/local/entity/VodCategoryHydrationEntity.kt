package com.bririro.data.local.entity

import androidx.room.Entity

/**
 * Paging state of a unified VOD category. Callers pass the last four fields by position, so the
 * constructor order matters; the defaults describe a category never hydrated.
 */
@Entity(tableName = "vod_category_hydration", primaryKeys = ["providerId", "categoryId"])
data class VodCategoryHydrationEntity(
    val providerId: Long,
    val categoryId: Long,
    val requestedStartPage: Int = 0,
    val firstFetchedLogicalPage: Int = 0,
    val highestCompletedLogicalPage: Int = 0,
    val advertisedTotalPages: Int = 0,
    val advertisedTotalItems: Int? = null,
    val advertisedTotalProviderPages: Int? = null,
    val effectivePageSize: Int = 0,
    val fetchedCatalogEntries: Int = 0,
    val completeScanCoverage: Boolean = false,
    val hasMovies: Boolean = false,
    val hasSeries: Boolean = false,
    val attemptedAt: Long = 0L,
    val terminationStatus: String = "IDLE",
    val terminationReason: String? = null,
    val retryAfterMs: Long = 0L,
    val failureCount: Int = 0,
    val retryCount: Int = 3,
    val lastPageFetchFingerprint: String? = null
)
