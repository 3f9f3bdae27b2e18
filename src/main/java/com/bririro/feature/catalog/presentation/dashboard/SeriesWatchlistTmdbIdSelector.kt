/*
 * Reads the tmdbId of a watchlist identity, returning null where the identity carries none.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.trakt.TraktWatchlistIdentity

internal object SeriesWatchlistTmdbIdSelector : (TraktWatchlistIdentity) -> Long? {
    override fun invoke(identity: TraktWatchlistIdentity): Long? = identity.tmdbId
}
