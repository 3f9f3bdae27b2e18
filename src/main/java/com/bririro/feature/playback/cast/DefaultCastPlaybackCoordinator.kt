package com.bririro.feature.playback.cast

import javax.inject.Inject

/**
 * The cast playback coordinator over the app's one CastManager.
 */
class DefaultCastPlaybackCoordinator @Inject constructor(
    private val castManager: CastManager
) : CastPlaybackCoordinator
