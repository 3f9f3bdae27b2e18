/*
 * The player's playback states: idle, buffering, ready, ended or error.
 */
package com.bririro.player

enum class PlaybackState {
    IDLE,
    BUFFERING,
    READY,
    ENDED,
    ERROR
}
