/*
 * Forwards every audio sink call to a wrapped Media3 sink, and mirrors the PCM that the sink
 * actually accepts to an optional tap. configure records the sample rate, channel count and
 * encoding. handleBuffer notes the buffer position, lets the delegate consume, then copies the
 * consumed byte range with a timestamp derived from the recorded format. The tap is looked up
 * again for every buffer, so it can be attached or removed during playback. Only 16-bit PCM is
 * mirrored; other encodings pass through untapped.
 */
package com.bririro.player.playback

import androidx.media3.common.AudioAttributes
import androidx.media3.common.AuxEffectInfo
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.audio.AudioSink
import com.bririro.player.LiveAudioPcmBuffer
import com.bririro.player.LiveAudioTap
import com.bririro.player.PlayerPcmEncoding
import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Wraps an [AudioSink] and, after each buffer is handed to the delegate, copies exactly the
 * consumed PCM byte range to the current [LiveAudioTap]. All other calls delegate unchanged.
 */
@OptIn(UnstableApi::class)
internal class LiveAudioTapAudioSink(
    private val delegate: AudioSink,
    private val tapProvider: () -> LiveAudioTap?,
) : AudioSink {
    /**
     * Format of the current input, set by configure; until then these sentinel values make
     * copyConsumedForTap skip every buffer.
     */
    private var sampleRate = Format.NO_VALUE
    private var channelCount = Format.NO_VALUE
    private var encoding = C.ENCODING_INVALID

    /**
     * Stores the format before delegating, so the next handleBuffer already sees the matching
     * rate, channel count and encoding.
     */
    override fun configure(inputFormat: Format, specifiedBufferSize: Int, outputChannels: IntArray?) {
        sampleRate = inputFormat.sampleRate
        channelCount = inputFormat.channelCount
        encoding = inputFormat.pcmEncoding
        delegate.configure(inputFormat, specifiedBufferSize, outputChannels)
    }

    override fun handleBuffer(buffer: ByteBuffer, presentationTimeUs: Long, encodedAccessUnitCount: Int): Boolean {
        // The position before the call marks the first byte the delegate may take, so the copy
        // covers only bytes accepted in this call.
        val start = buffer.position()
        // A read-only view sharing the same content but with its own position and limit, so
        // narrowing it for the copy leaves the delegate's buffer untouched.
        val tracker = buffer.asReadOnlyBuffer()
        val consumed = delegate.handleBuffer(buffer, presentationTimeUs, encodedAccessUnitCount)
        // Copies after delegation, so buffer.position() has advanced past exactly the bytes the
        // delegate accepted.
        copyConsumedForTap(tracker, start, buffer.position(), presentationTimeUs)
        return consumed
    }

    private fun copyConsumedForTap(buffer: ByteBuffer, startPosition: Int, endPosition: Int, presentationTimeUs: Long) {
        // With no tap, nothing is copied; the provider is queried on every buffer.
        val tap = tapProvider() ?: return
        val pcmEncoding = encoding.toPlayerPcmEncoding()
        // Skips non-16-bit encodings, an unconfigured format, and calls where the delegate
        // accepted nothing.
        if (pcmEncoding == PlayerPcmEncoding.UNSUPPORTED || sampleRate <= 0 || channelCount <= 0 || endPosition <= startPosition) {
            return
        }
        // presentationTimeUs is treated as the time of byte 0, so the slice start is offset by
        // startPosition. For example, stereo at 48 kHz with startPosition 19200 gives 19200/4 =
        // 4800 frames, and 4800 * 1_000_000 / 48000 = 100000 µs.
        val timestampUs = presentationTimeUs + consumedOffsetUs(startPosition)
        (buffer as Buffer).position(startPosition)
        (buffer as Buffer).limit(endPosition)
        // A new array of endPosition - startPosition bytes, so the tap's data does not share
        // content with the sink's buffer.
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        tap.onPcmAudio(
            LiveAudioPcmBuffer(
                pcm = bytes,
                presentationTimeUs = timestampUs,
                sampleRate = sampleRate,
                channelCount = channelCount,
                encoding = pcmEncoding,
            ),
        )
    }

    // Offset of a byte position in microseconds, assuming 16-bit samples.
    private fun consumedOffsetUs(bytePosition: Int): Long {
        // Two bytes per channel, matching the only encoding that reaches the tap; the integer
        // division drops any partial frame before the conversion to time.
        val bytesPerFrame = channelCount * 2
        if (bytesPerFrame > 0) {
            val rate = sampleRate
            if (rate > 0) {
                return bytePosition / bytesPerFrame * 1_000_000L / rate
            }
        }
        // An unknown format gives zero, which leaves the timestamp at presentationTimeUs.
        return 0L
    }

    override fun getCurrentPositionUs(sourceEnded: Boolean): Long = delegate.getCurrentPositionUs(sourceEnded)
    override fun supportsFormat(format: Format): Boolean = delegate.supportsFormat(format)
    override fun getFormatSupport(format: Format): Int = delegate.getFormatSupport(format)
    override fun getAudioAttributes(): AudioAttributes? = delegate.getAudioAttributes()
    override fun setAudioAttributes(audioAttributes: AudioAttributes) = delegate.setAudioAttributes(audioAttributes)
    override fun setAudioSessionId(audioSessionId: Int) = delegate.setAudioSessionId(audioSessionId)
    override fun setAuxEffectInfo(auxEffectInfo: AuxEffectInfo) = delegate.setAuxEffectInfo(auxEffectInfo)
    override fun enableTunnelingV21() = delegate.enableTunnelingV21()
    override fun disableTunneling() = delegate.disableTunneling()
    override fun setVolume(volume: Float) = delegate.setVolume(volume)
    override fun pause() = delegate.pause()
    override fun flush() = delegate.flush()
    override fun hasPendingData(): Boolean = delegate.hasPendingData()
    override fun setPlaybackParameters(playbackParameters: PlaybackParameters) = delegate.setPlaybackParameters(playbackParameters)
    override fun getPlaybackParameters(): PlaybackParameters = delegate.getPlaybackParameters()
    override fun setSkipSilenceEnabled(skipSilenceEnabled: Boolean) = delegate.setSkipSilenceEnabled(skipSilenceEnabled)
    override fun getSkipSilenceEnabled(): Boolean = delegate.getSkipSilenceEnabled()
    override fun getAudioTrackBufferSizeUs(): Long = delegate.audioTrackBufferSizeUs
    override fun handleDiscontinuity() = delegate.handleDiscontinuity()
    override fun play() = delegate.play()
    override fun playToEndOfStream() = delegate.playToEndOfStream()
    override fun isEnded(): Boolean = delegate.isEnded
    override fun reset() = delegate.reset()
    override fun setListener(listener: AudioSink.Listener) = delegate.setListener(listener)
}

/**
 * Maps a Media3 encoding constant; only 16-bit PCM is supported, and every other constant,
 * including ENCODING_INVALID, is unsupported and never tapped.
 */
internal fun Int.toPlayerPcmEncoding(): PlayerPcmEncoding = when (this) {
    C.ENCODING_PCM_16BIT -> PlayerPcmEncoding.PCM_16_BIT
    else -> PlayerPcmEncoding.UNSUPPORTED
}
