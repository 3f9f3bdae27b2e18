package com.bririro.player.playback

import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.ForwardingAudioSink
import com.bririro.domain.model.DecoderMode

/**
 * How PlayerRenderersFactory builds the renderers of one player: the decoder mode of each track
 * type, whether the audio goes through the A/V offset sink, and whether video uses the renderer
 * that never reuses a codec across format changes.
 */
internal data class PlaybackRendererPlan(
    val audioExtensionRendererMode: DecoderMode = DecoderMode.AUTO,
    val videoExtensionRendererMode: DecoderMode = DecoderMode.AUTO,
    val useAudioVideoSyncSink: Boolean = false,
    val useVideoRendererWorkaround: Boolean = false
)

/**
 * Shifts the audio clock by the offset read at each call: a positive offset reports the audio
 * position that much earlier, so video waits for the audio.
 */
@OptIn(UnstableApi::class)
internal class AudioVideoOffsetAudioSink(
    sink: AudioSink,
    private val offsetUs: () -> Long
) : ForwardingAudioSink(sink) {
    override fun getCurrentPositionUs(sourceEnded: Boolean): Long {
        val positionUs = super.getCurrentPositionUs(sourceEnded)
        if (positionUs == AudioSink.CURRENT_POSITION_NOT_SET) return positionUs
        return (positionUs - offsetUs()).coerceAtLeast(0L)
    }
}

/** A codec is never reused across a format change: the decoder is released and built again. */
@OptIn(UnstableApi::class)
internal fun buildDecoderReuseWorkaroundEvaluation(
    decoderName: String,
    oldFormat: Format,
    newFormat: Format
): DecoderReuseEvaluation = DecoderReuseEvaluation(
    decoderName,
    oldFormat,
    newFormat,
    DecoderReuseEvaluation.REUSE_RESULT_NO,
    DecoderReuseEvaluation.DISCARD_REASON_WORKAROUND
)
