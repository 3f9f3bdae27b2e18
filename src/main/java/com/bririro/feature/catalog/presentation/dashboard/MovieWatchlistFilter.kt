/*
 * Accepts a watchlist identity only when its type is MOVIE, rejecting every other type.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistType

internal val MovieWatchlistFilter: (TraktWatchlistIdentity) -> Boolean =
    { it.type == TraktWatchlistType.MOVIE }
