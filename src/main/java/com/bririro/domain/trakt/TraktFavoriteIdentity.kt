/*
 * Names a favorite by type and TMDB id; construction throws IllegalArgumentException unless the id
 * is positive.
 */
package com.bririro.domain.trakt

data class TraktFavoriteIdentity(
    val type: TraktFavoriteType,
    val tmdbId: Long
) {
    init {
        require(tmdbId > 0)
    }
}
