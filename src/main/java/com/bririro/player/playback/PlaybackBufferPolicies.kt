package com.bririro.player.playback

import com.bririro.domain.model.PlaybackBufferMode
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.model.VideoFormat

/**
 * Buffer sizes in ms handed to the load control; label names the policy for diagnostics.
 */
data class PlaybackBufferPolicy(
    val label: String,
    val minBufferMs: Int,
    val maxBufferMs: Int,
    val bufferForPlaybackMs: Int,
    val bufferForPlaybackAfterRebufferMs: Int
)

internal object PlaybackBufferPolicies {
    private val SMALL = PlaybackBufferPolicy("small", 5_000, 15_000, 1_000, 2_000)
    private val MEDIUM = PlaybackBufferPolicy("medium", 15_000, 30_000, 2_500, 5_000)
    private val LARGE = PlaybackBufferPolicy("large", 30_000, 60_000, 2_500, 5_000)
    private val LIVE_HLS_QUALITY = PlaybackBufferPolicy("live-hls-quality", 20_000, 50_000, 2_500, 6_000)

    /**
     * A reason to give live HLS a larger buffer: 1080p and up, or 50 fps and up. Null when the
     * stream is not of such quality.
     */
    fun highQualityLiveHlsReason(reportedFrameRate: Float?, observedVideoFormat: VideoFormat): String? {
        val height = observedVideoFormat.resolutionLabel.substringAfter('x', "").toIntOrNull()
            ?: observedVideoFormat.resolutionLabel.removeSuffix("p").toIntOrNull()
        val frameRate = reportedFrameRate ?: observedVideoFormat.frameRateLabel?.removeSuffix("fps")?.trim()?.toFloatOrNull()
        return when {
            height != null && height >= 1080 -> "resolution ${height}p"
            frameRate != null && frameRate >= 50f -> "frame rate ${frameRate}fps"
            else -> null
        }
    }

    fun forPlayback(
        resolvedStreamType: ResolvedStreamType,
        compatibilityMode: Boolean,
        lowMemoryDevice: Boolean,
        bufferMode: PlaybackBufferMode,
        streamInfo: StreamInfo?,
        observedVideoFormat: VideoFormat,
        qualityBufferReason: String?
    ): PlaybackBufferPolicy = when {
        lowMemoryDevice || compatibilityMode -> SMALL
        bufferMode == PlaybackBufferMode.SMALL -> SMALL
        bufferMode == PlaybackBufferMode.MEDIUM -> MEDIUM
        bufferMode == PlaybackBufferMode.LARGE -> LARGE
        resolvedStreamType == ResolvedStreamType.HLS && qualityBufferReason != null -> LIVE_HLS_QUALITY
        else -> MEDIUM
    }
}

/** What a thumbnail session opens: the stream and the headers it needs. */
internal data class FrameThumbnailRequest(
    val streamInfo: StreamInfo,
    val widthPx: Int
)
