/*
 * Declares what playback-error recovery needs from its host: the engine, recovery state, notices,
 * a recovery-action log and fallbacks across channels, streams, catch-up and movie variants. The
 * coordinator's execute uses it in a fixed order: it looks up the error's recovery type, records
 * the failure reason, appends "notice:" plus the type name, then shows a notice carrying the
 * actions built for that type.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import com.bririro.domain.model.DecoderMode
import com.bririro.domain.model.Result
import com.bririro.player.PlayerEngine
import com.bririro.player.PlayerError

interface PlayerRecoveryExecutionPort {
    val playerEngine: PlayerEngine
    val recoveryState: PlayerRecoveryCoordinator
    val appPackageName: String

    fun buildRecoveryActions(recoveryType: PlayerRecoveryType): List<PlayerNoticeAction>
    fun appendRecoveryAction(action: String)
    /**
     * By default the notice has no actions and is not a retry notice.
     */
    fun showPlayerNotice(
        message: String,
        recoveryType: PlayerRecoveryType,
        actions: List<PlayerNoticeAction> = emptyList(),
        isRetryNotice: Boolean = false
    )

    fun hasLastChannel(): Boolean
    fun fallbackToPreviousChannel(reason: String): Boolean
    fun tryAlternateStream(
        channel: Channel,
        preferXtreamTsFallback: Boolean = false,
        allowXtreamTsFallback: Boolean = true
    ): Boolean
    fun markStreamFailure(streamUrl: String)
    fun tryNextCatchUpVariant(): Boolean
    /**
     * Suspending fallbacks take the request version and playback URL, the same pair
     * isActivePlaybackSession checks.
     */
    suspend fun tryFallbackToAvcMovieVariant(requestVersion: Long, playbackUrl: String): Boolean
    suspend fun tryRefreshXtreamPlaybackAfterAuthError(
        error: PlayerError,
        requestVersion: Long,
        playbackUrl: String
    ): Boolean

    fun recordMovieVariantFailureObservation(error: PlayerError)
    fun updateDecoderModes(audioMode: DecoderMode, videoMode: DecoderMode)
    fun isActivePlaybackSession(requestVersion: Long, playbackUrl: String): Boolean
    suspend fun incrementChannelErrorCount(channelId: Long): Result<Unit>
    /**
     * Takes a Result<Unit> of the type incrementChannelErrorCount returns.
     */
    fun logRepositoryFailure(operation: String, result: Result<Unit>)
    fun setLastFailureReason(message: String)
}
