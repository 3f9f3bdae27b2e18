/*
 * Records which page of a category to request next, with optional hydration.
 */
package com.bririro.data.sync

import com.bririro.data.local.entity.CategoryEntity

internal data class CategoryFetchAttempt(
    val category: CategoryEntity,
    val hydration: StalkerHydrationSnapshot?,
    val nextPage: Int
)
