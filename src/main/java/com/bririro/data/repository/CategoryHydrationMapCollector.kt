package com.bririro.data.repository

import com.bririro.data.local.entity.SeriesCategoryHydrationEntity
import com.bririro.domain.model.VodCategoryHydration
import kotlinx.coroutines.flow.FlowCollector

class CategoryHydrationMapCollector(
    private val downstream: FlowCollector<VodCategoryHydration?>
) : FlowCollector<SeriesCategoryHydrationEntity?> {
    /**
     * A null row emits null instead of being skipped. Status checks are exact, case-sensitive
     * matches: isTruncated is set only for TRUNCATED, and hasSuccessfulSync for SUCCESS
     * or TRUNCATED, the two ends of a sync that finished.
     * usedStaleData is true whenever itemCount is positive.
     */
    override suspend fun emit(value: SeriesCategoryHydrationEntity?) {
        downstream.emit(
            value?.let {
                VodCategoryHydration(
                    lastSuccessfulPage = it.lastSuccessfulPage,
                    totalPages = it.totalPages,
                    advertisedTotalItems = it.advertisedTotalItems,
                    advertisedTotalPages = it.advertisedTotalPages,
                    itemCount = it.itemCount,
                    isComplete = it.isComplete,
                    isTruncated = it.lastStatus == "TRUNCATED",
                    usedStaleData = it.itemCount > 0,
                    hasSuccessfulSync = it.lastStatus == "SUCCESS" || it.lastStatus == "TRUNCATED",
                    lastError = it.lastError
                )
            }
        )
    }
}
