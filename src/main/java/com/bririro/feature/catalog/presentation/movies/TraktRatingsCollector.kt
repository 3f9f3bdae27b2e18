/*
 * Recomputes the movie's Trakt rating and busy flag in detail UI state on each ratings emission,
 * keyed by the current movie's positive TMDB id.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.trakt.TraktRatingIdentity
import com.bririro.domain.trakt.TraktRatingType
import com.bririro.domain.trakt.TraktRatingsState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class TraktRatingsCollector(
    private val viewModel: MovieDetailViewModel
) : FlowCollector<TraktRatingsState> {
    override suspend fun emit(value: TraktRatingsState) =
        viewModel._uiState.update { current ->
            val identity = current.movie?.tmdbId?.takeIf { it > 0L }?.let {
                TraktRatingIdentity(TraktRatingType.MOVIE, it)
            }
            // A null identity leaves the rating null, yet busy is still true while any MOVIE
            // ratings refresh runs.
            current.copy(
                traktRating = identity?.let(value::rating),
                traktRatingBusy = TraktRatingType.MOVIE in value.refreshing ||
                    identity in value.updating
            )
        }
}
