package com.bririro.player.playback

import com.bririro.domain.model.PlaybackBufferMode
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.model.VideoFormat

/**
 * Decides whether a live HLS playback in automatic buffer mode should switch to a buffer policy
 * chosen from the observed video format. It returns null unless every precondition holds, a
 * high-quality reason is found and the rebuilt policy's label differs from the one in use.
 * Otherwise it returns the new policy together with that reason.
 */
internal object LiveHlsBufferPromotionDecider {
    fun decide(
        bufferMode: PlaybackBufferMode,
        resolvedStreamType: ResolvedStreamType,
        isLive: Boolean,
        mediaAlreadyPromoted: Boolean,
        currentPolicyLabel: String?,
        streamInfo: StreamInfo?,
        observedVideoFormat: VideoFormat,
        compatibilityMode: Boolean,
        lowMemoryDevice: Boolean,
    ): LiveHlsBufferPromotionDecision? {
        // Promotion applies once per media and only to automatic-mode live HLS.
        if (bufferMode != PlaybackBufferMode.AUTO || resolvedStreamType != ResolvedStreamType.HLS || !isLive || mediaAlreadyPromoted) {
            return null
        }
        val info = streamInfo ?: return null
        // Without stream info or an observed video format, there is nothing to judge quality from.
        if (observedVideoFormat.isEmpty) return null

        // No reported frame rate is passed, so the reason rests on the observed format alone; a
        // null reason means no promotion.
        val reason = PlaybackBufferPolicies.highQualityLiveHlsReason(
            reportedFrameRate = null,
            observedVideoFormat = observedVideoFormat,
        ) ?: return null
        val policy = PlaybackBufferPolicies.forPlayback(
            resolvedStreamType = resolvedStreamType,
            compatibilityMode = compatibilityMode,
            lowMemoryDevice = lowMemoryDevice,
            bufferMode = bufferMode,
            streamInfo = info,
            observedVideoFormat = observedVideoFormat,
            qualityBufferReason = reason,
        )
        // Matching labels mean the current policy already fits, so returning null avoids
        // reapplying it.
        return if (policy.label == currentPolicyLabel) {
            null
        } else {
            LiveHlsBufferPromotionDecision(policy = policy, qualityReason = reason)
        }
    }
}
