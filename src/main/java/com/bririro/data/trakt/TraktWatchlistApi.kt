/*
 * Declares suspend calls to read one page of a watchlist by type and to set whether an item is
 * watchlisted, each taking a nullable access token.
 */
package com.bririro.data.trakt

import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistPage
import com.bririro.domain.trakt.TraktWatchlistType

interface TraktWatchlistApi {
    suspend fun watchlist(accessToken: String?, type: TraktWatchlistType, page: Int): TraktWatchlistPage
    suspend fun setWatchlisted(accessToken: String?, identity: TraktWatchlistIdentity, watchlisted: Boolean)
}
