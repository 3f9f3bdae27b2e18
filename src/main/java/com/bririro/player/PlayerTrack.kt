package com.bririro.player

/**
 * One selectable track of the current media. id is the engine's key for selecting it
 * ([PLAYER_TRACK_AUTO_ID] is reserved for the automatic choice).
 */
data class PlayerTrack(
    val id: String,
    val label: String,
    val language: String? = null,
    val isSelected: Boolean = false
)

enum class PlayerRenderSurfaceType {
    SURFACE_VIEW,
    TEXTURE_VIEW,
    AUTO
}

enum class PlayerSurfaceResizeMode {
    FIT,
    FILL,
    ZOOM
}

/**
 * Size in sp and colours as ARGB ints.
 */
data class PlayerSubtitleStyle(
    val textSize: Float = 20f,
    val textColor: Int = 0xFFFFFFFF.toInt(),
    val backgroundColor: Int = 0x80000000.toInt()
)

/**
 * The streams around the current one that the engine may open ahead of a zap.
 */
data class PlayerPreloadWindow(
    val previous: com.bririro.domain.model.StreamInfo? = null,
    val next: com.bririro.domain.model.StreamInfo? = null
)

/**
 * A playback failure: category is the retry classification, httpStatusCode the HTTP answer that
 * caused it when there was one.
 */
data class PlayerError(
    val message: String,
    val category: com.bririro.player.playback.PlaybackErrorCategory,
    val httpStatusCode: Int? = null,
    val recoverable: Boolean = true
)

/**
 * The automatic retry in progress: attempt of maxAttempts, due after delayMs.
 */
data class PlayerRetryStatus(
    val attempt: Int = 0,
    val maxAttempts: Int = 0,
    val delayMs: Long = 0L,
    val message: String = ""
) {
    /** attempt 0 means no retry is running. */
    val isRetrying: Boolean get() = attempt > 0
}

enum class PlayerPcmEncoding {
    UNSUPPORTED,
    PCM_16_BIT
}

data class LiveAudioPcmBuffer(
    val pcm: ByteArray,
    val presentationTimeUs: Long,
    val sampleRate: Int,
    val channelCount: Int,
    val encoding: PlayerPcmEncoding
)

/**
 * Receives the live audio the engine plays (live translation listens through it).
 */
fun interface LiveAudioTap {
    fun onPcmAudio(buffer: LiveAudioPcmBuffer)
}

enum class TrackType {
    VIDEO,
    AUDIO,
    TEXT
}
