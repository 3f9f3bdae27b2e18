/*
 * Builds an offset snapshot and picks the effective offset by precedence: the preview offset
 * first, then the channel override, then the global offset.
 */
package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine

internal class AudioVideoOffsetSnapshotBuilder {
    internal operator fun invoke(
        globalOffsetMs: Int,
        channelOverrideMs: Int?,
        previewOffsetMs: Int?,
        previewEnabled: Boolean,
        engine: PlayerEngine
    ): AudioVideoOffsetSnapshot {
        val rawEffectiveMs = previewOffsetMs ?: channelOverrideMs ?: globalOffsetMs
        // The result is clamped to ±2000 ms, so a 3500 ms override becomes 2000 and -2500 becomes
        // -2000, while the raw inputs stay unclamped in the snapshot.
        val effectiveOffsetMs = rawEffectiveMs.coerceIn(-2000, 2000)
        return AudioVideoOffsetSnapshot(
            globalOffsetMs = globalOffsetMs,
            channelOverrideMs = channelOverrideMs,
            previewOffsetMs = previewOffsetMs,
            effectiveOffsetMs = effectiveOffsetMs,
            engine = engine,
            previewEnabled = previewEnabled
        )
    }
}
