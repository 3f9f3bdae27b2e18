/*
 * Identifies a movie by tmdbId, or an episode by show tmdbId, season and number, and each
 * constructor rejects out-of-range values.
 */
package com.bririro.domain.trakt

sealed interface TraktMediaIdentity {
    data class MovieId(val tmdbId: Long) : TraktMediaIdentity {
        init {
            require(tmdbId > 0L)
        }
    }

    data class EpisodeId(
        val showTmdbId: Long,
        val season: Int,
        val number: Int
    ) : TraktMediaIdentity {
        init {
            require(showTmdbId > 0L)
            // Season zero is accepted, while episode numbers must start at one.
            require(season >= 0)
            require(number > 0)
        }
    }
}
