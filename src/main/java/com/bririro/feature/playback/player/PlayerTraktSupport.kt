/*
 * Builds a Trakt playback report from the player view model's current content and engine state and
 * passes it to the Trakt coordinator. The identity comes from one of two places: a movie lookup
 * cached once per prepare request, or the current series and episode. The prepare request version
 * is checked again after each suspension, so a report is never sent for content that has since
 * been replaced. traktPlaybackPhase maps engine states onto Trakt phases.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.ContentType
import com.bririro.domain.trakt.TraktMediaIdentityResolver
import com.bririro.domain.trakt.TraktPlaybackPhase
import com.bririro.player.PlaybackState
import java.util.concurrent.CancellationException

internal suspend fun PlayerViewModel.reportTraktPlayback(
    state: PlaybackState = playerEngine.playbackState.value
) {
    // Captured before any suspension, so later comparisons can tell whether a newer prepare
    // request started meanwhile.
    val requestVersion = prepareRequestVersion
    val identity = when {
        // Until ready side effects have run for this request, no identity is resolved and the
        // report goes out with null.
        readySideEffectsRequestVersion != requestVersion -> null

        currentContentType == ContentType.MOVIE -> {
            // The movie identity is resolved once per prepare request and cached.
            if (traktMovieSession != requestVersion) {
                val movie = try {
                    playerContentResolver.getMovie(currentContentId)
                } catch (error: Exception) {
                    // Cancellation is rethrown so the coroutine still stops; any other lookup
                    // failure yields a null identity.
                    if (error is CancellationException) throw error
                    null
                }
                // Leaves without touching the cache, so a movie fetched for an older request is
                // never stored against a newer one.
                if (requestVersion != prepareRequestVersion) return
                // The identity is null when the fetched movie belongs to a provider other than the
                // current one.
                traktMovieIdentity = movie
                    ?.takeIf { it.providerId == currentProviderId }
                    ?.let(TraktMediaIdentityResolver::movie)
                // Marked even when the identity is null, so a failed lookup is not retried within
                // the same request.
                traktMovieSession = requestVersion
            }
            traktMovieIdentity
        }

        currentContentType == ContentType.SERIES_EPISODE -> {
            val series = currentSeries.value
            val episode = currentEpisode.value
            if (series == null || episode == null) {
                null
            } else {
                TraktMediaIdentityResolver.episode(series, episode)
            }
        }

        else -> null
    }
    // A newer prepare request makes this report stale.
    if (requestVersion != prepareRequestVersion) return
    playerTraktCoordinator.report(
        session = requestVersion,
        identity = identity,
        phase = traktPlaybackPhase(state, playerEngine.isPlaying.value),
        positionMs = playerEngine.currentPosition.value,
        durationMs = playerEngine.duration.value,
        eligibility = when {
            // Catch-up is checked first and overrides every content type.
            isCatchUpPlayback -> TraktPlaybackEligibility.CATCH_UP
            currentContentType == ContentType.LIVE -> TraktPlaybackEligibility.LIVE
            currentContentType == ContentType.MOVIE ||
                currentContentType == ContentType.SERIES_EPISODE -> TraktPlaybackEligibility.SUPPORTED
            else -> TraktPlaybackEligibility.OTHER
        }
    )
}

fun traktPlaybackPhase(
    state: PlaybackState,
    isPlaying: Boolean
): TraktPlaybackPhase = when (state) {
    PlaybackState.READY -> if (isPlaying) TraktPlaybackPhase.PLAYING else TraktPlaybackPhase.PAUSED
    PlaybackState.BUFFERING -> TraktPlaybackPhase.BUFFERING
    PlaybackState.ENDED -> TraktPlaybackPhase.ENDED
    // IDLE is reported as buffering and ERROR as paused, so no engine state goes unreported.
    PlaybackState.IDLE -> TraktPlaybackPhase.BUFFERING
    PlaybackState.ERROR -> TraktPlaybackPhase.PAUSED
}
