/*
 * Saves the series order for a category through the shared VOD reorder helper, logging failures
 * rather than throwing.
 */
package com.bririro.feature.catalog.presentation.series

import android.util.Log
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.vod.saveVodReorder
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun SeriesViewModel.saveReorder(category: Category, currentList: List<Series>) {
    try {
        // Without an active provider nothing is saved and nothing is logged.
        val providerId = activeProviderId ?: return
        saveVodReorder(
            providerId = providerId,
            category = category,
            currentList = currentList,
            contentType = ContentType.SERIES,
            favoriteRepository = favoriteRepository,
            streamId = ReorderSaveIdSelector
        )
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine still stops; otherwise the general Exception
        // catch below would swallow it.
        throw e
    } catch (e: Exception) {
        // A failed reorder save is logged
        Log.w("SeriesViewModel", "Failed to save series reorder for category", e)
    }
}
