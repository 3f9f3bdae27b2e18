package com.bririro.feature.playback.player

import com.bririro.core.navigation.PlayerNavigationRequest
import javax.inject.Inject

/**
 * The request the current playback was opened with.
 */
class PlayerPlaybackContextCoordinator @Inject constructor() {
    var request: PlayerNavigationRequest? = null
}
