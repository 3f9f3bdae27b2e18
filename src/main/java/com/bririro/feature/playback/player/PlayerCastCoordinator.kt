/*
 * Exposes the cast connection state and sends streams to a cast device. castRequestFor turns a
 * StreamInfo into a request through the factory, and cast passes that request to the playback
 * coordinator, returning its result.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.StreamInfo
import com.bririro.feature.playback.cast.CastConnectionState
import com.bririro.feature.playback.cast.CastManager
import com.bririro.feature.playback.cast.CastMediaRequestFactory
import com.bririro.feature.playback.cast.CastPlaybackCoordinator
import com.bririro.feature.playback.cast.CastPlaybackResult
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

class PlayerCastCoordinator @Inject constructor(
    private val castManager: CastManager,
    private val requestFactory: CastMediaRequestFactory,
    private val playbackCoordinator: CastPlaybackCoordinator
) {
    /**
     * A getter, so each read returns castManager's current flow and no copy is kept here.
     */
    val castConnectionState: StateFlow<CastConnectionState> get() = castManager.connectionState

    fun castRequestFor(streamInfo: StreamInfo) = requestFactory.create(streamInfo)

    /** Casts the stream to the selected route. */
    suspend fun cast(streamInfo: StreamInfo): CastPlaybackResult = playbackCoordinator.play(castRequestFor(streamInfo))
}
