/*
 * Six playback backend hint constants, carrying no fields or methods beyond their names.
 */
package com.bririro.domain.model

enum class StalkerPlaybackBackendHint {
    AUTO,
    DIRECT,
    PLAY_LIVE,
    PLAY_MOVIE,
    TEMP_LINK,
    TEMP_LINK_STRICT
}
