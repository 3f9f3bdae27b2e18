/*
 * Predicate object that accepts a watchlist identity only when its type is SHOW and rejects every
 * other type.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistType

internal object SeriesWatchlistShowFilter : (TraktWatchlistIdentity) -> Boolean {
    override fun invoke(identity: TraktWatchlistIdentity): Boolean = identity.type == TraktWatchlistType.SHOW
}
