/*
 * Adds a movie to a user group through the shared VOD membership helper, then publishes the
 * returned group ids to the screen state.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import com.bririro.feature.catalog.presentation.vod.updateVodGroupMembership
import kotlinx.coroutines.flow.update

internal suspend fun addMovieToGroup(model: MoviesViewModel, movie: Movie, group: Category) {
    val groupIds = updateVodGroupMembership(
        providerId = movie.providerId,
        streamId = model.selectedRawMovieId(movie),
        groupId = group.id,
        contentType = ContentType.MOVIE,
        included = true,
        favoriteRepository = model.favoriteRepository
    )
    // The returned ids replace the previous selection as a whole instead of being merged into it.
    model._uiState.update { state -> state.copy(selectedMovieGroupIds = groupIds) }
}
