/*
 * Runs a scheduled playback retry once its delay has passed. It first checks that the retry is
 * still current, then clears the retry job. Live-window errors on streams other than MPEG-TS live
 * are seeked to the default position. The stream is then prepared again as an automatic retry.
 */
package com.bririro.player

import com.bririro.domain.model.StreamInfo
import com.bririro.player.playback.PlaybackErrorCategory
import com.bririro.player.playback.ResolvedStreamType
import com.bririro.player.playback.shouldPreservePlaybackStateForRetry
import kotlinx.coroutines.delay

internal suspend fun Media3PlayerEngine.retryAfterPlaybackError(
    delayMs: Long,
    scheduledRetryGeneration: Long,
    mediaId: String,
    nextAttempt: Int,
    category: PlaybackErrorCategory,
    streamInfo: StreamInfo,
    effectivePlaybackStarted: Boolean,
    retrySeekPositionMs: Long?
) {
    delay(delayMs)
    // Skip the retry if another error, media change or retry superseded this one.
    if (
        scheduledRetryGeneration != retryGeneration ||
        lastMediaId != mediaId ||
        retryAttempt != nextAttempt ||
        lastRetryCategory != category
    ) {
        return
    }
    // Cleared only after the checks pass, so a superseded call leaves a newer job in place.
    retryJob = null

    if ((category == PlaybackErrorCategory.LIVE_WINDOW) && currentResolvedStreamType != ResolvedStreamType.MPEG_TS_LIVE) {
        exoPlayer?.seekToDefaultPosition()
    }

    // Whether playback state is kept depends on the error category and on whether playback had
    // started. The start position is the retry seek position, which may be null.
    prepareInternal(
        streamInfo = streamInfo,
        recoveredFromPlaybackError = shouldPreservePlaybackStateForRetry(
            category = category,
            playbackStartedForCurrentMedia = effectivePlaybackStarted,
            mpegTsFastStartRecovery = false
        ),
        startPositionMs = retrySeekPositionMs,
        autoRetry = true
    )
}
