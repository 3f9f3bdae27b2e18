/*
 * Starts one multi-view slot's player after a delay staggered by slot index, then configures an
 * engine for multi-view use, applies preferences, resolves the channel's stream, and prepares and
 * plays it. Before and after the suspending work, it abandons the startup if the view model's init
 * version or this slot's generation has changed. Any engine that never started is stopped and
 * released, and the job always removes itself from slotStartupJobs.
 */
package com.bririro.feature.playback.multiview

import com.bririro.domain.model.Result
import com.bririro.player.PlayerEngine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

internal class SlotStartupJob(
    private val index: Int,
    private val viewModel: MultiViewViewModel,
    private val initVersion: Long,
    private val slot: MultiViewSlot,
) {
    suspend fun run() {
        // The wait is index times startupDelayMs, so slot 2 under a 300 ms policy waits 600 ms
        // before starting.
        delay(index * viewModel._uiState.value.performancePolicy.startupDelayMs.toLong())
        if (initVersion != viewModel.slotInitVersion) return
        // The generation is captured once here, and isCurrent compares the live value against it.
        val generation = viewModel.slotGenerations.getOrDefault(index, 0L)
        var player: PlayerEngine? = null
        var started = false
        try {
            player = viewModel.playerEngineProvider.get().also { engine ->
                engine.setResolutionConstrainedForMultiView(true)
                engine.setAudioFocusBypassed(true)
                engine.setMediaSessionEnabled(false)
            }
            // Returning here leaves started false, so finally stops and releases the engine that
            // was just obtained.
            if (!isCurrent(generation)) return
            viewModel.observeSlotErrors(index, player, initVersion)

            val channel = slot.channel ?: error("Missing channel for slot ${slot.index}")
            val syncEnabled = viewModel.preferencesRepository.playerAudioVideoSyncEnabled.first()
            player.setAudioVideoSyncEnabled(syncEnabled)
            player.setAudioVideoOffsetMs(
                if (syncEnabled) {
                    viewModel.effectiveAudioVideoOffsetForChannel(channel.id)
                } else {
                    // With sync off, the offset is forced to 0 instead of using the channel's
                    // effective offset.
                    0
                },
            )
            player.setFastRetryOnTransientFailures(
                viewModel.preferencesRepository.playerFastRetryOnTransientFailures.first(),
            )
            player.setPlaybackBufferMode(
                viewModel.preferencesRepository.playerPlaybackBufferMode.first(),
            )
            val streamInfo = when (val streamInfoResult = viewModel.channelRepository.getStreamInfo(channel)) {
                is Result.Success -> streamInfoResult.data
                is Result.Error -> error(streamInfoResult.message)
                Result.Loading -> error("Stream info still loading for ${slot.title}")
            }.let { viewModel.playableStream(channel, it) }
            // This is checked again because the stream lookup suspends and a reinitialization may
            // have happened meanwhile.
            if (!isCurrent(generation)) return
            player.prepare(streamInfo)
            player.play()
            viewModel.playerEngines[index] = player
            started = true
            viewModel.updateSlot(index) {
                it.copy(player = player, isLoading = false, hasError = false, error = null)
            }
            viewModel.applyFocusAudio(viewModel._uiState.value.focusedSlotIndex)
        } catch (e: Exception) {
            // Cancellation is rethrown so it propagates; finally still cleans up the engine.
            if (e is CancellationException) throw e
            viewModel.slotErrorJobs.remove(index)?.cancel()
            // A stale startup does not mark the slot as errored.
            if (initVersion == viewModel.slotInitVersion) {
                viewModel.updateSlot(index) {
                    it.copy(player = null, isLoading = false, hasError = true, error = e.message)
                }
            }
        } finally {
            // started becomes true only after playerEngines holds the engine. runCatching lets
            // release run even if stop throws.
            if (!started) {
                runCatching { player?.stop() }
                runCatching { player?.release() }
            }
            viewModel.slotStartupJobs.remove(index)
        }
    }

    // True while this startup still belongs to the latest initialization and slot generation.
    private fun isCurrent(generation: Long): Boolean {
        return initVersion == viewModel.slotInitVersion &&
            generation == viewModel.slotGenerations.getOrDefault(index, 0L)
    }
}
