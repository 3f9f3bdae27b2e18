package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.vod.saveVodReorder

/**
 * Persists the order of currentList for the category through the shared VOD helper.
 */
internal suspend fun SeriesViewModel.saveReorder(category: Category, currentList: List<Series>) {
    try {
        // Without an active provider nothing is saved.
        val providerId = activeProviderId ?: return
        saveVodReorder(
            providerId = providerId,
            category = category,
            currentList = currentList,
            contentType = ContentType.SERIES,
            favoriteRepository = favoriteRepository,
            streamId = ReorderSaveIdSelector
        )
    } catch (e: Exception) {
        // A failed reorder save is ignored
    }
}
