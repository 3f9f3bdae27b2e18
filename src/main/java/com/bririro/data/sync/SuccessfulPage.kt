/*
 * Holds one page of items for a category, with the requested page number, page sizes and
 * advertised totals, completion and truncation flags, termination reason and fingerprint.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity

internal data class SuccessfulPage(
    val category: CategoryEntity,
    val hydration: StalkerHydrationSnapshot?,
    val requestedPage: Int,
    val items: List<Any>,
    val totalPages: Int,
    val pageSize: Int,
    val advertisedTotalItems: Int?,
    val advertisedTotalPages: Int?,
    val isComplete: Boolean,
    val isTruncated: Boolean,
    val terminationReason: String?,
    val pageFingerprint: String?
)
