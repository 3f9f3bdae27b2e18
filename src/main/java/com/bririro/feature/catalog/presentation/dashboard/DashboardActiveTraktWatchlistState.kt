package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktWatchlistState

// Only a watchlist belonging to the connected account is used; otherwise an empty one for that account.
internal fun activeTraktWatchlistState(
    state: TraktAccountState,
    watchlistState: TraktWatchlistState
): TraktWatchlistState {
    // A watchlist loaded for another username is dropped, even while connected.
    return if (!state.connected || state.username != watchlistState.accountUsername) {
        // Keeps the account's username and connected flag for the replacement.
        TraktWatchlistState(accountUsername = state.username, connected = state.connected)
    } else {
        watchlistState
    }
}
