/*
 * Forwards each Stalker playback observation in a batch to the Stalker portal state store, in list
 * order. Observations of any other type pass through with no effect.
 */
package com.bririro.data.remote.xtream

import com.bririro.data.remote.stalker.StalkerPortalStateStore
import com.bririro.domain.provider.PlaybackObservation
import com.bririro.domain.provider.StalkerPlaybackObservation
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PlaybackObservationCoordinator @Inject constructor(
    private val stalkerStateStore: StalkerPortalStateStore
) : PlaybackObservationSink {
    override suspend fun persist(observations: List<PlaybackObservation>) {
        // Observations are recorded one after another, so an empty list records nothing. An
        // exception from recordPlayback stops the rest of the batch.
        observations.forEach { observation ->
            when (observation) {
                is StalkerPlaybackObservation -> stalkerStateStore.recordPlayback(
                    providerId = observation.providerId,
                    playbackMode = observation.playbackMode,
                    endpointPreference = observation.endpointPreference,
                    cookieMode = observation.cookieMode,
                    backendHint = observation.backendHint,
                    configurationGeneration = observation.configurationGeneration
                )
            }
        }
    }
}
