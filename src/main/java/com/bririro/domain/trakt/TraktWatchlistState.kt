package com.bririro.domain.trakt

/**
 * items keeps every type in one set, in the order the pages arrived.
 */
data class TraktWatchlistState(
    val accountUsername: String? = null,
    val connected: Boolean = false,
    val items: Set<TraktWatchlistIdentity> = emptySet(),
    val loadedAtMs: Long? = null,
    val loading: Boolean = false,
    val updating: Set<TraktWatchlistIdentity> = emptySet(),
    val failure: TraktWatchlistFailure? = null
) {
    /**
     * Based on the timestamp, not on emptiness, so an empty watchlist still counts as loaded.
     */
    val loaded: Boolean
        get() = loadedAtMs != null

    fun contains(identity: TraktWatchlistIdentity): Boolean = identity in items
}
