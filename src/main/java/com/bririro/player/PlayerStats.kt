/*
 * Holds one snapshot of playback diagnostics: codec and decoder names, decoder policy, render
 * surface, audio/video sync state, stall and frame timing, bitrates, frame rates, resolution,
 * bandwidth, buffering and time to first frame. Being a data class, it gets equals, hashCode, copy
 * and toString from the primary constructor's properties, so two snapshots with equal values
 * compare equal.
 */
package com.bririro.player

/**
 * Every primary property has a default, so PlayerStats() yields "Unknown" names and zeroed
 * counters. The secondary constructor has no defaults and needs all 18 arguments. Its 5th argument
 * is a String, while the primary's 5th parameter is the Boolean ffmpegAvailable, so an 18-argument
 * positional call resolves to it. It also omits frameRate, which stays 0f through the primary
 * default.
 */
data class PlayerStats(
    val videoCodec: String = "Unknown",
    val audioCodec: String = "Unknown",
    val videoDecoderName: String = "Unknown",
    val audioDecoderName: String = "Unknown",
    val ffmpegAvailable: Boolean = false,
    val ffmpegVersion: String? = null,
    val audioOutputPath: String = "UNKNOWN",
    val compatibilityDecisionSource: String = "DEFAULT",
    val activeDecoderPolicy: String = "AUTO",
    val renderSurfaceType: String = "SURFACE_VIEW",
    val audioVideoSyncEnabled: Boolean = false,
    val audioVideoSyncSinkActive: Boolean = false,
    val videoStallCount: Int = 0,
    val lastVideoFrameAgoMs: Long = 0L,
    val videoBitrate: Int = 0,
    val frameRate: Float = 0f,
    val measuredFrameRate: Float = 0f,
    val measuredBitrate: Long = 0L,
    val droppedFrames: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val bandwidthEstimate: Long = 0L,
    val bufferedDurationMs: Long = 0L,
    val rebufferCount: Int = 0,
    val ttffMs: Long = 0L              // Time-to-first-frame (ms)
) {
    // Shorter form without FFmpeg, audio output, decision source and measured rate fields
    constructor(
        videoCodec: String,
        audioCodec: String,
        videoDecoderName: String,
        audioDecoderName: String,
        activeDecoderPolicy: String,
        renderSurfaceType: String,
        audioVideoSyncEnabled: Boolean,
        audioVideoSyncSinkActive: Boolean,
        videoStallCount: Int,
        lastVideoFrameAgoMs: Long,
        videoBitrate: Int,
        droppedFrames: Int,
        width: Int,
        height: Int,
        bandwidthEstimate: Long,
        bufferedDurationMs: Long,
        rebufferCount: Int,
        ttffMs: Long
    ) : this(
        videoCodec = videoCodec,
        audioCodec = audioCodec,
        videoDecoderName = videoDecoderName,
        audioDecoderName = audioDecoderName,
        ffmpegAvailable = false,
        ffmpegVersion = null,
        audioOutputPath = "UNKNOWN",
        compatibilityDecisionSource = "DEFAULT",
        activeDecoderPolicy = activeDecoderPolicy,
        renderSurfaceType = renderSurfaceType,
        audioVideoSyncEnabled = audioVideoSyncEnabled,
        audioVideoSyncSinkActive = audioVideoSyncSinkActive,
        videoStallCount = videoStallCount,
        lastVideoFrameAgoMs = lastVideoFrameAgoMs,
        videoBitrate = videoBitrate,
        droppedFrames = droppedFrames,
        width = width,
        height = height,
        bandwidthEstimate = bandwidthEstimate,
        bufferedDurationMs = bufferedDurationMs,
        rebufferCount = rebufferCount,
        ttffMs = ttffMs
    )
}
