/*
 * Adapts isLocked into a (Movie) -> Boolean using the movie's category id, adult flag and
 * user-protection flag.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.runtime.State
import com.bririro.domain.model.Movie

private class MovieIsLocked(
    private val uiState: State<SearchUiState>
) : (Movie) -> Boolean {
    override fun invoke(movie: Movie): Boolean = isLocked(uiState, movie.categoryId, movie.isAdult, movie.isUserProtected)
}
