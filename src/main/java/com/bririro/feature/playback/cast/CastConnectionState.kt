package com.bririro.feature.playback.cast

/**
 * Whether a remote route is selected for video: none, one being connected, or one connected.
 */
enum class CastConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
