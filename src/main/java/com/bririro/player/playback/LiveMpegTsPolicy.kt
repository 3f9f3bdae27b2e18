package com.bririro.player.playback

/**
 * Policy for direct live MPEG-TS streams: single-PMT extraction, unknown duration,
 * and recreating the source on reconnect.
 */
internal val DIRECT_LIVE_MPEG_TS_POLICY = LiveMpegTsPolicy(
    extractorMode = LiveMpegTsPolicy.ExtractorMode.SINGLE_PMT,
    durationPolicy = LiveMpegTsPolicy.DurationPolicy.LIVE_UNKNOWN,
    reconnectPolicy = LiveMpegTsPolicy.ReconnectPolicy.RECREATE_SOURCE,
)

internal data class LiveMpegTsPolicy(
    val extractorMode: ExtractorMode,
    val durationPolicy: DurationPolicy,
    val reconnectPolicy: ReconnectPolicy
) {
    enum class ExtractorMode { SINGLE_PMT, MULTI_PMT }
    enum class DurationPolicy { LIVE_UNKNOWN, FROM_STREAM }
    enum class ReconnectPolicy { RECREATE_SOURCE, CONTINUE }
}
