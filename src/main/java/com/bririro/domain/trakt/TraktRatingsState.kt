/*
 * Immutable snapshot of the ratings store, holding account and connection status, known ratings
 * keyed by identity, and per-type and per-identity markers for loading, refreshing and updating.
 */
package com.bririro.domain.trakt

data class TraktRatingsState(
    val accountUsername: String? = null,
    val connected: Boolean = false,
    val ratings: Map<TraktRatingIdentity, Int> = emptyMap(),
    val loadedTypes: Set<TraktRatingType> = emptySet(),
    val loadedAtMs: Map<TraktRatingType, Long> = emptyMap(),
    val refreshing: Set<TraktRatingType> = emptySet(),
    val updating: Set<TraktRatingIdentity> = emptySet(),
    val lastFailure: TraktRatingFailure? = null
) {
    /**
     * Returns null when no rating is recorded for the identity.
     */
    fun rating(identity: TraktRatingIdentity): Int? = ratings[identity]

    /**
     * True only once the type has been added to loadedTypes, independent of loadedAtMs.
     */
    fun isLoaded(type: TraktRatingType): Boolean = type in loadedTypes
}
