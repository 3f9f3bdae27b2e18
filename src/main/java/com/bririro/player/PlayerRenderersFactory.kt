/*
 * Customises Media3's default renderer factory according to a renderer plan. Audio renderers use
 * the given audio codec selector and the plan's extension mode. Their sink is wrapped in an offset
 * sink when the plan asks for one, and is always wrapped in a live audio tap. Video renderers are
 * either the default ones or, when the plan asks for the workaround, one MediaCodecVideoRenderer
 * whose codec reuse check is passed to a workaround policy. Building the sink also sets the
 * engine's audioVideoSyncSinkActive flag.
 */
package com.bririro.player

import android.content.Context
import android.os.Handler
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.DefaultRenderersFactory.ExtensionRendererMode
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import com.bririro.player.playback.AudioVideoOffsetAudioSink
import com.bririro.player.playback.LiveAudioTapAudioSink
import com.bririro.player.playback.PlaybackRendererPlan
import com.bririro.player.playback.buildDecoderReuseWorkaroundEvaluation
import java.util.ArrayList

internal class PlayerRenderersFactory(
    private val rendererPlan: PlaybackRendererPlan,
    private val engine: Media3PlayerEngine,
    private val audioCodecSelector: MediaCodecSelector,
    private val videoCodecSelector: MediaCodecSelector,
    context: Context,
) : DefaultRenderersFactory(context) {

    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean
    ): AudioSink {
        // A null base sink becomes an IllegalArgumentException, because both wrappers below need a
        // sink to delegate to.
        val baseSink = super.buildAudioSink(context, enableFloatOutput, enableAudioTrackPlaybackParams)
            ?: throw IllegalArgumentException("DefaultRenderersFactory did not provide an AudioSink.")
        // The engine flag records whether the offset sink is in use. The lambda reads the engine's
        // current offset each time the sink calls it, so later offset changes reach a sink that
        // has already been built.
        val syncSink = if (rendererPlan.useAudioVideoSyncSink) {
            engine.audioVideoSyncSinkActive = true
            AudioVideoOffsetAudioSink(baseSink) { engine.audioVideoOffsetUs.get() }
        } else {
            engine.audioVideoSyncSinkActive = false
            baseSink
        }
        // The lambda returns the engine's liveAudioTap each time it is called, so the tap can be
        // changed after the sink is built.
        return LiveAudioTapAudioSink(syncSink) { engine.liveAudioTap }
    }

    override fun buildAudioRenderers(
        context: Context,
        extensionRendererMode: @ExtensionRendererMode Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        audioSink: AudioSink,
        eventHandler: Handler,
        eventListener: AudioRendererEventListener,
        out: ArrayList<Renderer>
    ) {
        // The mode and selector passed in by the base class are replaced by two things: the plan's
        // audio mode, converted by the engine, and the constructor's audio selector.
        super.buildAudioRenderers(
            context,
            engine.toMedia3ExtensionRendererMode(rendererPlan.audioExtensionRendererMode),
            audioCodecSelector,
            enableDecoderFallback,
            audioSink,
            eventHandler,
            eventListener,
            out
        )
    }

    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: @ExtensionRendererMode Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>
    ) {
        // Without the workaround, the default video renderers are built with the plan's video mode
        // and the constructor's video selector instead of the arguments passed in.
        if (!rendererPlan.useVideoRendererWorkaround) {
            super.buildVideoRenderers(
                context,
                engine.toMedia3ExtensionRendererMode(rendererPlan.videoExtensionRendererMode),
                videoCodecSelector,
                enableDecoderFallback,
                eventHandler,
                eventListener,
                allowedVideoJoiningTimeMs,
                out
            )
            // Returning here keeps the workaround renderer from being added in addition to the
            // default ones.
            return
        }

        // Video renderer whose codec reuse decision goes through the decoder workaround policy.
        out.add(
            object : MediaCodecVideoRenderer(
                MediaCodecVideoRenderer.Builder(context)
                    .setMediaCodecSelector(videoCodecSelector)
                    .setAllowedJoiningTimeMs(allowedVideoJoiningTimeMs)
                    .setEnableDecoderFallback(enableDecoderFallback)
                    .setEventHandler(eventHandler)
                    .setEventListener(eventListener)
                    .setMaxDroppedFramesToNotify(MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY)
            ) {
                // Every reuse check between an old and a new format goes to the workaround policy,
                // which decides from the decoder name and both formats.
                override fun canReuseCodec(
                    codecInfo: MediaCodecInfo,
                    oldFormat: Format,
                    newFormat: Format
                ): DecoderReuseEvaluation {
                    return buildDecoderReuseWorkaroundEvaluation(
                        decoderName = codecInfo.name,
                        oldFormat = oldFormat,
                        newFormat = newFormat
                    )
                }
            }
        )
    }
}
