/*
 * Decides whether a local playback record should take in a remote history match, returning an
 * updated copy, or null when it should stay as it is.
 */
package com.bririro.domain.trakt

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.PlaybackWatchedStatus

object TraktHistoryMergePolicy {
    fun importCandidate(
        local: PlaybackHistory,
        identity: TraktMediaIdentity,
        match: TraktHistoryMatch?,
    ): PlaybackHistory? {
        // The local record must be of the identity's kind, and an episode must also have the same
        // season and episode number.
        when (identity) {
            is TraktMediaIdentity.MovieId -> if (local.contentType != ContentType.MOVIE) return null
            is TraktMediaIdentity.EpisodeId -> {
                if (
                    local.contentType != ContentType.SERIES_EPISODE ||
                    local.seasonNumber != identity.season ||
                    local.episodeNumber != identity.number
                ) {
                    return null
                }
            }
        }
        // Returns null when there is no match or it names other media, when the record was
        // completed manually, or when the local watch is later than the remote one.
        if (
            match == null ||
            match.media != identity ||
            local.watchedStatus == PlaybackWatchedStatus.COMPLETED_MANUAL ||
            local.lastWatchedAt > match.watchedAtMs
        ) return null
        // The record becomes auto-completed with resume at full duration, and keeps the larger
        // time and count; null if that copy equals the original.
        return local.copy(
            resumePositionMs = maxOf(local.resumePositionMs, local.totalDurationMs),
            lastWatchedAt = maxOf(local.lastWatchedAt, match.watchedAtMs),
            watchCount = maxOf(local.watchCount, match.playCount),
            watchedStatus = PlaybackWatchedStatus.COMPLETED_AUTO,
        ).takeIf { it != local }
    }
}
