/*
 * Reasons a watchlist refresh or change can fail, shared by both result types.
 */
package com.bririro.domain.trakt

enum class TraktWatchlistFailure {
    DISCONNECTED,
    INCOGNITO,
    ACCOUNT_CHANGED,
    READ_LIMIT,
    REQUEST_FAILED,
}
