/*
 * Saves the new movie order in a category through the shared VOD reorder helper, with the active
 * provider and each movie's id as the stream id. Any exception other than cancellation is logged
 * as a warning and swallowed, so the caller continues normally.
 */
package com.bririro.feature.catalog.presentation.movies

import android.util.Log
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.presentation.vod.saveVodReorder
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun saveMovieReorder(model: MoviesViewModel, category: Category, currentList: List<Movie>) {
    // A failed save is logged; cancellation is passed on.
    try {
        // With no active provider the function returns early, so nothing is saved and nothing is
        // logged.
        val providerId = model.activeProviderId ?: return
        saveVodReorder(
            providerId = providerId,
            category = category,
            currentList = currentList,
            contentType = ContentType.MOVIE,
            favoriteRepository = model.favoriteRepository,
            streamId = Movie::id
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // A failed reorder save is logged
        Log.w("MoviesViewModel", "Failed to save movie reorder for category", e)
    }
}
