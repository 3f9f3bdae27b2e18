package com.bririro.data.remote.stalker

import java.util.concurrent.ConcurrentHashMap

/**
 * The portals whose streams are playing now, so that background catalog work on the same portal
 * waits for playback.
 */
object StalkerTrafficCoordinator {
    private val playingProviders = ConcurrentHashMap.newKeySet<Long>()

    fun isPlaybackActive(providerId: Long): Boolean = providerId in playingProviders
}
