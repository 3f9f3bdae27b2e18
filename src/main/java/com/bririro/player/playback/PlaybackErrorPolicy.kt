package com.bririro.player.playback

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource

enum class PlaybackErrorCategory {
    NETWORK,
    HTTP_SERVER,
    HTTP_AUTH,
    HTTP_NOT_FOUND,
    LIVE_WINDOW,
    DECODER,
    SOURCE,
    UNKNOWN;

    /** Transient failures are retried automatically; the others go to the recovery notice. */
    val isTransient: Boolean
        get() = this == NETWORK || this == HTTP_SERVER || this == LIVE_WINDOW
}

enum class ResolvedStreamType {
    HLS,
    MPEG_TS_LIVE,
    PROGRESSIVE
}

/** Automatic retries per media before the error is handed on. */
internal const val MAX_PLAYBACK_RETRY_ATTEMPTS = 3

fun classifyPlaybackError(error: PlaybackException): PlaybackErrorCategory {
    val httpCode = httpStatusCodeOf(error)
    return when {
        httpCode == 401 || httpCode == 403 -> PlaybackErrorCategory.HTTP_AUTH
        httpCode == 404 || httpCode == 410 -> PlaybackErrorCategory.HTTP_NOT_FOUND
        httpCode != null && httpCode >= 500 -> PlaybackErrorCategory.HTTP_SERVER
        error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> PlaybackErrorCategory.LIVE_WINDOW
        error.errorCode in 2000..2999 -> PlaybackErrorCategory.NETWORK
        error.errorCode in 3000..3999 -> PlaybackErrorCategory.SOURCE
        error.errorCode in 4000..4999 -> PlaybackErrorCategory.DECODER
        else -> PlaybackErrorCategory.UNKNOWN
    }
}

internal fun httpStatusCodeOf(error: PlaybackException): Int? {
    var cause: Throwable? = error.cause
    while (cause != null) {
        if (cause is HttpDataSource.InvalidResponseCodeException) return cause.responseCode
        cause = cause.cause
    }
    return null
}

/** Backoff before retry number attempt (1-based): 1 s, 2 s, 4 s … */
internal fun playbackRetryDelayMs(attempt: Int, fastRetry: Boolean): Long =
    if (fastRetry && attempt == 1) 250L else 1000L shl (attempt - 1).coerceIn(0, 4)

/**
 * A retry keeps the position and selected tracks when the media had started playing and the
 * failure was in transport; a live-window error, or one before any frame, starts over.
 */
internal fun shouldPreservePlaybackStateForRetry(
    category: PlaybackErrorCategory,
    playbackStartedForCurrentMedia: Boolean,
    mpegTsFastStartRecovery: Boolean
): Boolean = mpegTsFastStartRecovery ||
    (playbackStartedForCurrentMedia &&
        (category == PlaybackErrorCategory.NETWORK || category == PlaybackErrorCategory.HTTP_SERVER))
