/*
 * Maps a watchlist identity to its tmdbId, possibly null, as a reusable function object.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.trakt.TraktWatchlistIdentity

internal object MovieTmdbIdSelector : (TraktWatchlistIdentity) -> Long? {
    override fun invoke(identity: TraktWatchlistIdentity): Long? = identity.tmdbId
}
