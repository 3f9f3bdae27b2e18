/*
 * States the player can show for Trakt tracking of current playback.
 */
package com.bririro.feature.playback.player

internal enum class PlayerTraktTrackingStatus {
    HIDDEN,
    CONNECT_REQUIRED,
    NOT_SUPPORTED,
    NO_MATCH,
    STARTING,
    TRACKING,
    PAUSED,
    FAILED,
    SENT
}
