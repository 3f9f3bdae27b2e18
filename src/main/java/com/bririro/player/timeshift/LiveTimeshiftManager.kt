package com.bririro.player.timeshift

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Keeps the live buffer's window for the channel being watched: pausing live TV holds playback
 * where it is while the stream keeps arriving; resuming continues from the buffer as long as the
 * pause stayed within the configured depth, else playback goes back to the live edge.
 */
class LiveTimeshiftManager(private val clock: () -> Long = System::currentTimeMillis) {
    private val _state = MutableStateFlow(LiveTimeshiftState())
    val state: StateFlow<LiveTimeshiftState> = _state.asStateFlow()
    private var pausedAtMs: Long? = null
    private var behindBeforePauseMs = 0L

    fun startSession(channelKey: String, config: TimeshiftConfig) {
        pausedAtMs = null
        behindBeforePauseMs = 0L
        _state.value = if (config.enabled && config.depthMs > 0) {
            LiveTimeshiftState(active = true, channelKey = channelKey, depthMs = config.depthMs.toLong())
        } else {
            LiveTimeshiftState()
        }
    }

    fun pause() {
        val current = _state.value
        if (!current.active || current.paused) return
        pausedAtMs = clock()
        behindBeforePauseMs = current.behindLiveMs
        _state.value = current.copy(paused = true)
    }

    /**
     * Returns true when playback continues from the buffer, false when the pause outlasted the
     * window (or no session runs) and playback must go to the live edge.
     */
    fun resume(): Boolean {
        val current = _state.value
        val pausedAt = pausedAtMs ?: return current.active
        pausedAtMs = null
        val behind = behindBeforePauseMs + (clock() - pausedAt)
        val withinWindow = behind <= current.depthMs
        _state.value = current.copy(
            paused = false,
            behindLiveMs = if (withinWindow) behind else 0L,
            bufferedMs = minOf(behind, current.depthMs)
        )
        return withinWindow
    }

    /** Playback jumped to the live edge. */
    fun onLiveEdge() {
        pausedAtMs = null
        behindBeforePauseMs = 0L
        _state.value = _state.value.copy(behindLiveMs = 0L, paused = false)
    }

    /** Refreshes how far behind live a paused session is. */
    fun refresh() {
        val pausedAt = pausedAtMs ?: return
        val behind = behindBeforePauseMs + (clock() - pausedAt)
        _state.value = _state.value.copy(behindLiveMs = behind, bufferedMs = minOf(behind, _state.value.depthMs))
    }

    fun stopSession() {
        pausedAtMs = null
        _state.value = LiveTimeshiftState()
    }
}
