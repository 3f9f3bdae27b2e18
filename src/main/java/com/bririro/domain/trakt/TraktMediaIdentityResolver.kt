/*
 * Maps domain movies and episodes to media identities, and returns null where a missing or
 * out-of-range value would make the identity constructor throw.
 */
package com.bririro.domain.trakt

import com.bririro.domain.model.Episode
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series

object TraktMediaIdentityResolver {
    fun movie(movie: Movie): TraktMediaIdentity.MovieId? =
        movie.tmdbId?.takeIf { it > 0L }?.let(TraktMediaIdentity::MovieId)

    fun episode(series: Series, episode: Episode): TraktMediaIdentity.EpisodeId? {
        val showTmdbId = series.tmdbId?.takeIf { it > 0L } ?: return null
        // Rejects an episode whose seriesId or providerId differs from the given series, so an
        // identity is never built from a mismatched series and episode.
        if (series.id <= 0L ||
            episode.seriesId != series.id ||
            episode.providerId != series.providerId ||
            episode.episodeNumber <= 0 ||
            episode.seasonNumber < 0
        ) {
            return null
        }
        return TraktMediaIdentity.EpisodeId(showTmdbId, episode.seasonNumber, episode.episodeNumber)
    }
}
