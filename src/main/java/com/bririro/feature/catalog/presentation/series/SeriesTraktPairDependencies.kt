/*
 * Returns a copy of the dependencies whose account state comes from the pair's first element and
 * whose watchlist state comes from its second; every other field is kept.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktWatchlistState

private class SeriesTraktPairDependencies {
    suspend operator fun invoke(
        dependencies: SeriesCategorySelectionDependencies,
        value: Pair<TraktAccountState, TraktWatchlistState>
    ): SeriesCategorySelectionDependencies = dependencies.copy(
        traktAccountState = value.first,
        traktWatchlistState = value.second
    )
}
