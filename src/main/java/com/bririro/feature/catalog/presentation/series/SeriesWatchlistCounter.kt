/*
 * Reports whether the Trakt account is connected and how many SHOW entries its watchlist holds.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktWatchlistState
import com.bririro.domain.trakt.TraktWatchlistType

internal object SeriesWatchlistCounter {
    operator fun invoke(
        account: TraktAccountState,
        watchlist: TraktWatchlistState
    ): Pair<Boolean, Int> {
        val connected = account.connected
        // Shows are counted only when the watchlist belongs to the account's non-null username, so
        // a list left from another account gives 0.
        val isConnected = connected && account.username != null && account.username == watchlist.accountUsername
        var total = 0
        if (isConnected) {
            watchlist.items.forEach { identity ->
                if (identity.type == TraktWatchlistType.SHOW) {
                    total++
                }
            }
        }
        // The first value is the raw connected flag, so (true, 0) can mean a mismatched watchlist
        // as well as an empty one.
        return connected to total
    }
}
