package com.bririro.feature.playback.player

import com.bririro.domain.model.StreamInfo
import com.bririro.feature.playback.cast.CastManager
import com.bririro.feature.playback.cast.CastMediaRequestFactory
import com.bririro.feature.playback.cast.CastPlaybackCoordinator
import javax.inject.Inject

class PlayerCastCoordinator @Inject constructor(
    private val castManager: CastManager,
    private val requestFactory: CastMediaRequestFactory,
    private val playbackCoordinator: CastPlaybackCoordinator
) {
    fun castRequestFor(streamInfo: StreamInfo) = requestFactory.create(streamInfo)
}
