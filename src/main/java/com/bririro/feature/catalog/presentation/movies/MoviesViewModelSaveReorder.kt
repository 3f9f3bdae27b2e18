package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.presentation.vod.saveVodReorder

internal suspend fun saveMovieReorder(model: MoviesViewModel, category: Category, currentList: List<Movie>) {
    // Any exception from the save is swallowed, so callers never see a failure.
    try {
        // With no active provider, nothing is saved.
        val providerId = model.activeProviderId ?: return
        saveVodReorder(
            providerId = providerId,
            category = category,
            currentList = currentList,
            contentType = ContentType.MOVIE,
            favoriteRepository = model.favoriteRepository,
            streamId = Movie::id
        )
    } catch (e: Exception) {
        // Reorder failures are ignored.
    }
}
