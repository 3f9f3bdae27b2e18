package com.bririro.domain.provider

/**
 * Playback failed because the provider could not resolve a playable URL.
 */
class PlayerPlaybackResolutionFailure(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
