/*
 * Five playback states, from playing through stopped and ended.
 */
package com.bririro.domain.trakt

enum class TraktPlaybackPhase {
    PLAYING,
    PAUSED,
    BUFFERING,
    STOPPED,
    ENDED
}
