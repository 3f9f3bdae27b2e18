/*
 * Records a successful fetch attempt by passing fifteen arguments unchanged to
 * StalkerIndexCheckpointStore.markAttemptSucceeded. The arguments cover the category position
 * within its type, the next page, the detail cursors, and the completion and timeout flags.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

private class StalkerAttemptSucceededWriter(private val store: StalkerIndexCheckpointStore) {
    suspend operator fun invoke(
        providerId: Long,
        type: ContentType,
        categoryId: Long,
        snapshot: StalkerHydrationSnapshot,
        knownItemCount: Int,
        finishedAt: Long,
        processedCategoryIndex: Int,
        totalCategoriesForType: Int,
        nextPage: Int,
        detailNextCursor: Int?,
        detailLastCursor: Int?,
        isComplete: Boolean,
        timedOut: Boolean,
        movieCategoryId: String?,
        seriesCategoryId: String?
    ) {
        // The nullable detail cursors and category-id strings reach the store as null when the
        // caller gives no value, so the store alone decides what a missing cursor means.
        store.markAttemptSucceeded(
            providerId,
            type,
            categoryId,
            snapshot,
            knownItemCount,
            finishedAt,
            processedCategoryIndex,
            totalCategoriesForType,
            nextPage,
            detailNextCursor,
            detailLastCursor,
            isComplete,
            timedOut,
            movieCategoryId,
            seriesCategoryId
        )
    }
}
