/*
 * A suspending sink that accepts a batch of playback observations to persist.
 */
package com.bririro.data.remote.xtream

import com.bririro.domain.provider.PlaybackObservation

interface PlaybackObservationSink {
    suspend fun persist(observations: List<PlaybackObservation>)
}
