/*
 * Builds VOD catalog rows per category. One snapshot from cached rows is sent at once, then each
 * category gets its own coroutine that combines its item preview with its hydration state and
 * sends a new snapshot on every change. All coroutines share rowsByCategoryId and the model's
 * cachedRows and completedEmptyCategoryIds under one mutex.
 */
package com.bririro.feature.catalog.presentation.vod

import com.bririro.domain.model.Category
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Sends the cached rows first, then a fresh snapshot whenever a category's preview or hydration changes.
 * Categories that finished hydrating without items are dropped from the rows.
 */
internal suspend fun ProducerScope<UnifiedVodCatalogSnapshot>.sendProgressiveRows(
    categories: List<Category>,
    totalCategoryCount: Int,
    model: VodViewModel,
    providerId: Long
) {
    // Guards the shared map and model state across the concurrent collectors, so each edit and its
    // snapshot send happen as one step.
    val rowsMutex = Mutex()
    val rowsByCategoryId = linkedMapOf<Long, VodCategoryRow>().apply {
        categories.forEach { category ->
            val cachedRow = model.cachedRows[category.id]
            // Categories recorded as finished-empty stay out of the first snapshot even when an
            // older cached row still exists.
            if (cachedRow != null && category.id !in model.completedEmptyCategoryIds) {
                put(category.id, cachedRow)
            }
        }
    }
    send(UnifiedVodCatalogSnapshot(categories.mapNotNull { rowsByCategoryId[it.id] }, totalCategoryCount))

    categories.forEach { category ->
        launch {
            combine(
                model.vodRepository.getCategoryPreview(providerId, category.id, model.rowItemLimit.value),
                model.vodRepository.observeHydration(providerId, category.id)
            ) { items, hydration -> items to hydration }
                .collect { (catalog, hydration) ->
                    rowsMutex.withLock {
                        if (catalog.isEmpty() && hydration?.isComplete == true) {
                            rowsByCategoryId.remove(category.id)
                            model.cachedRows.remove(category.id)
                            // add returns false on a repeat emission, so the count rises at most
                            // once per category, and only while fewer categories are passed in
                            // than exist in total.
                            if (model.completedEmptyCategoryIds.add(category.id) && categories.size < totalCategoryCount) {
                                model.visibleCategoryCount.value = model.visibleCategoryCount.value + 1
                            }
                        } else {
                            val row = VodCategoryRow(category, catalog, model.toCategoryKind(hydration, catalog))
                            rowsByCategoryId[category.id] = row
                            model.cachedRows[category.id] = row
                        }
                        send(UnifiedVodCatalogSnapshot(categories.mapNotNull { rowsByCategoryId[it.id] }, totalCategoryCount))
                    }
                }
        }
    }
}
