package com.bririro.feature.playback.player

/**
 * Distinguishes the "resolving" state from the "nothing loaded" idle state.
 */
sealed interface PlaybackResolutionUiState {
    data object Idle : PlaybackResolutionUiState
    data object Resolving : PlaybackResolutionUiState
    /**
     * Failure carries the message; Idle and Resolving hold no data.
     */
    data class Failure(val message: String) : PlaybackResolutionUiState
}
