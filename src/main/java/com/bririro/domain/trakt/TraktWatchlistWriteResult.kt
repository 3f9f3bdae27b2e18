package com.bririro.domain.trakt

/**
 * A write returns only its outcome; disconnection is kept apart from other failures.
 */
sealed interface TraktWatchlistWriteResult {
    data object Success : TraktWatchlistWriteResult
    data object Disconnected : TraktWatchlistWriteResult
    data object Failed : TraktWatchlistWriteResult
}
