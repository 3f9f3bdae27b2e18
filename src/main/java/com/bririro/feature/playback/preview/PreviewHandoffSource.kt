package com.bririro.feature.playback.preview

/**
 * The screen whose preview pane a session belongs to, and which gets it back from fullscreen.
 */
enum class PreviewHandoffSource {
    HOME,
    GUIDE
}
