package com.bririro.feature.playback.player

import com.bririro.domain.model.StreamInfo

/**
 * Offer to continue a VOD item from positionMs; shown when show is true.
 */
data class ResumePromptState(
    val show: Boolean = false,
    val positionMs: Long = 0L,
    val title: String = ""
)

/**
 * What stream resolution found: stream info to play, or why nothing can be played
 * (playerErrorMessage for a credential failure, playbackError otherwise).
 */
data class PlayerPlaybackStreamResolution(
    val streamInfo: StreamInfo? = null,
    val playbackError: String? = null,
    val playerErrorMessage: String? = null
) {
    val failureMessage: String? get() = playerErrorMessage ?: playbackError
}

enum class PlayerRecoveryType {
    NETWORK,
    SOURCE,
    DECODER,
    AUTH,
    AUDIO_FOCUS,
    UNKNOWN
}

enum class PlayerNoticeAction {
    RETRY,
    LAST_CHANNEL,
    ALTERNATE_STREAM,
    OPEN_GUIDE,
    DISMISS
}

data class PlayerNoticeState(
    val message: String = "",
    val recoveryType: PlayerRecoveryType = PlayerRecoveryType.UNKNOWN,
    val actions: List<PlayerNoticeAction> = emptyList(),
    val isRetryNotice: Boolean = false,
    val isVisible: Boolean = false
)

/**
 * The live pause state shown by the controls: available when the timeshift setting is on.
 */
data class PlayerTimeshiftUiState(
    val available: Boolean = false,
    val durationMs: Long = 0L,
    val paused: Boolean = false,
    val behindLiveMs: Long = 0L
)

data class PlayerAudioVideoOffsetUiState(
    val globalOffsetMs: Int = 0,
    val channelOverrideMs: Int? = null,
    val previewOffsetMs: Int? = null,
    val effectiveOffsetMs: Int = 0
)

/** The A/V offset's inputs, the clamped offset in effect and the engine it applies to. */
internal data class AudioVideoOffsetSnapshot(
    val globalOffsetMs: Int,
    val channelOverrideMs: Int?,
    val previewOffsetMs: Int?,
    val effectiveOffsetMs: Int,
    val engine: com.bririro.player.PlayerEngine,
    val previewEnabled: Boolean
)

/** What the diagnostics overlay shows beside the engine's stats. */
data class PlayerDiagnostics(
    val streamUrl: String = "",
    val audioDecoderMode: com.bririro.domain.model.DecoderMode = com.bririro.domain.model.DecoderMode.AUTO,
    val videoDecoderMode: com.bririro.domain.model.DecoderMode = com.bririro.domain.model.DecoderMode.AUTO,
    val audioVideoOffsetMs: Int = 0,
    val lastFailureReason: String? = null
)

/** Whether Trakt can follow what is playing. */
enum class TraktPlaybackEligibility {
    SUPPORTED,
    CATCH_UP,
    LIVE,
    OTHER
}

/**
 * One source of a live channel offered by the source picker.
 */
data class LiveSourceOption(
    val id: String,
    val label: String,
    val qualityLabel: String,
    val isCurrent: Boolean
)

/** The now/next programmes of the channel being watched. */
data class PlayerNowNext(
    val nowTitle: String? = null,
    val nextTitle: String? = null
)
