/*
 * Runs live translation between start and stop. The engine's audio tap gathers PCM into a buffer
 * and hands each full chunk to a small channel. A coroutine drains the channel, translates each
 * chunk on the IO dispatcher, and sets the reply as injected subtitle text. stop detaches the tap,
 * clears the subtitle and ends the loop.
 */
package com.bririro.feature.playback.translation

import com.bririro.player.LiveAudioTap
import com.bririro.player.PlayerEngine
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Taps the live audio the engine plays, sends it in chunks of about two seconds and shows the
 * translation as injected subtitle text.
 */
class LiveTranslationSession(
    private val scope: CoroutineScope,
    private val playerEngine: PlayerEngine,
    private val client: LiveTranslationClient,
    private val logicalUrl: String,
    private val providerId: Long,
    private val channelId: Long,
    private val onSourceLanguageDetected: (String?) -> Unit,
    private val onError: (String) -> Unit
) {
    /**
     * Each chunk carries its own format, so every request reports the rate and channel count the
     * audio was tapped at.
     */
    private class Chunk(val pcm: ByteArray, val sampleRate: Int, val channelCount: Int)

    /**
     * Holds at most two pending chunks, and DROP_OLDEST means trySend never fails for lack of
     * space. When translation falls behind, old audio is discarded instead of queued.
     */
    private val chunks = Channel<Chunk>(capacity = 2, onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST)
    private var job: Job? = null

    fun start() {
        val buffer = ByteArrayOutputStream()
        playerEngine.setLiveAudioTap(LiveAudioTap { pcm ->
            buffer.write(pcm.pcm)
            // Byte size of CHUNK_SECONDS of 2-byte samples. For example, 48000 Hz stereo gives
            // 48000 × 2 × 2 × 2 = 384000 bytes.
            val chunkBytes = pcm.sampleRate * pcm.channelCount * 2 * CHUNK_SECONDS
            if (buffer.size() >= chunkBytes) {
                // The whole buffer is sent, so a chunk can be slightly longer than chunkBytes.
                // reset then starts the next chunk empty.
                chunks.trySend(Chunk(buffer.toByteArray(), pcm.sampleRate, pcm.channelCount))
                buffer.reset()
            }
        })
        // The loop ends when stop closes the channel or cancels the job.
        job = scope.launch {
            for (chunk in chunks) {
                // runCatching would also swallow cancellation, so onFailure rethrows
                // CancellationException to let the job stop. Any other failure goes to onError,
                // and the loop goes on to the next chunk.
                runCatching {
                    withContext(Dispatchers.IO) { client.translate(chunk.pcm, chunk.sampleRate, chunk.channelCount) }
                }.onSuccess { translation ->
                    onSourceLanguageDetected(translation.sourceLanguage)
                    // Blank text clears the injected subtitle instead of showing an empty line.
                    playerEngine.setInjectedSubtitleText(translation.text.takeIf { it.isNotBlank() })
                }.onFailure { if (it is CancellationException) throw it else onError(it.message ?: "Live translation failed") }
            }
        }
    }

    /**
     * Detaches the tap before anything else, so no new chunks are produced while the subtitle is
     * cleared and the loop is cancelled.
     */
    fun stop() {
        playerEngine.clearLiveAudioTap()
        playerEngine.setInjectedSubtitleText(null)
        job?.cancel()
        chunks.close()
    }

    private companion object {
        const val CHUNK_SECONDS = 2
    }
}
