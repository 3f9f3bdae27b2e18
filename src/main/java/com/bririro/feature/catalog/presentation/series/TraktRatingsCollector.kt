/*
 * Maps each Trakt ratings state into the series detail UI state, using the current series' TMDB id
 * as a show identity.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.trakt.TraktRatingIdentity
import com.bririro.domain.trakt.TraktRatingType
import com.bririro.domain.trakt.TraktRatingsState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class TraktRatingsCollector(
    private val viewModel: SeriesDetailViewModel
) : FlowCollector<TraktRatingsState> {
    override suspend fun emit(state: TraktRatingsState) {
        viewModel._uiState.update { ui ->
            val tmdbId = ui.series?.tmdbId?.takeIf { it > 0L }
            val identity = tmdbId?.let { id -> TraktRatingIdentity(TraktRatingType.SHOW, id) }
            ui.copy(
                traktRating = identity?.let(state::rating),
                traktRatingBusy = TraktRatingType.SHOW in state.refreshing ||
                    (identity != null && identity in state.updating)
            )
        }
    }
}
