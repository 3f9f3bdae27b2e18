/*
 * Builds the series watchlist shelf. It loads the provider's series for the given tmdbIds and
 * drops any that the hide predicate flags at the given level. It then emits them, ordered against
 * the watchlist items with type SHOW and limited to 12.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Series
import com.bririro.domain.trakt.TraktWatchlistState
import com.bririro.domain.trakt.TraktWatchlistType

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<Series>>.emitSeriesWatchlistShelf(
    model: DashboardViewModel,
    provider: LegacyProvider,
    seriesTmdbIds: List<Long>,
    watchlist: TraktWatchlistState,
    level: Int,
    shouldHideVodFromHome: (Series, Int) -> Boolean
) {
    emit(
        orderedWatchlistItems(
            watchlistItems = watchlist.items,
            type = TraktWatchlistType.SHOW,
            catalogItems = model.seriesRepository.getSeriesByTmdbIds(provider.id, seriesTmdbIds)
                .filterNot { shouldHideVodFromHome(it, level) },
            tmdbIdOf = Series::tmdbId,
            idOf = Series::id,
            limit = 12
        )
    )
}
