package com.bririro.domain.provider

import com.bririro.domain.model.StalkerCookieMode
import com.bririro.domain.model.StalkerPlaybackBackendHint

/**
 * The Stalker playback settings that worked, stamped with the configuration generation they were
 * learned under. playbackMode and endpointPreference carry the names of the portal-side choices.
 */
data class StalkerPlaybackObservation(
    val providerId: Long,
    val playbackMode: String,
    val endpointPreference: String?,
    val cookieMode: StalkerCookieMode,
    val backendHint: StalkerPlaybackBackendHint,
    val configurationGeneration: Long
) : PlaybackObservation
