package com.bririro.domain.provider

/**
 * Something learned while resolving a stream that later playback on the same provider can reuse.
 */
sealed interface PlaybackObservation
