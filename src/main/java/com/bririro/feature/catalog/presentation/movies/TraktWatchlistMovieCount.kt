package com.bririro.feature.catalog.presentation.movies

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktWatchlistState
import com.bririro.domain.trakt.TraktWatchlistType

// Watchlist movies are only counted when the watchlist belongs to the connected account.
internal fun watchlistMovieCount(
    account: TraktAccountState,
    watchlist: TraktWatchlistState
): Pair<Boolean, Int> {
    // A null username never matches, even when the watchlist's accountUsername is also null.
    val matchesAccount = account.connected &&
        account.username != null &&
        account.username == watchlist.accountUsername
    // The first value reports the connection alone, so a connected account with a foreign
    // watchlist yields (true, 0).
    return account.connected to if (matchesAccount) {
        watchlist.items.count { it.type == TraktWatchlistType.MOVIE }
    } else {
        0
    }
}
