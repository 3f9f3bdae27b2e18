/*
 * Switches the detail screen to another variant of the current movie under the same provider,
 * applying its loaded details and external ratings or recording the error.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.model.Movie
import com.bririro.domain.model.Result
import kotlinx.coroutines.flow.update

internal suspend fun MovieDetailViewModel.selectMovieVariant(currentMovie: Movie, rawMovieId: Long) {
    // Null or blank group ids save nothing; the preference is written before loading, so it
    // survives a failed load.
    currentMovie.logicalGroupId
        ?.takeIf { it.isNotBlank() }
        ?.let { groupId ->
            preferencesRepository.setPreferredVodVariant(currentMovie.providerId, groupId, rawMovieId)
        }
    when (val result = movieRepository.getMovieDetails(currentMovie.providerId, rawMovieId, knownPresentationHint)) {
        is Result.Success -> {
            applyLoadedMovie(currentMovie.providerId, result.data)
            loadExternalRatings(result.data)
        }
        is Result.Error -> _uiState.update { it.copy(errorMessage = result.message) }
        Result.Loading -> Unit
    }
}
