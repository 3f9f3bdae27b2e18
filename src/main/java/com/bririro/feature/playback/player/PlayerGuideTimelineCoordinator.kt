package com.bririro.feature.playback.player

import javax.inject.Inject

/**
 * The guide's time: the reference the overlays measure programme progress against.
 */
class PlayerGuideTimelineCoordinator @Inject constructor() {
    fun nowMs(): Long = System.currentTimeMillis()
}
