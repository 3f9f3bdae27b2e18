package com.bririro.feature.playback.player

import com.bririro.player.PlayerError
import javax.inject.Inject

/**
 * Grace period in milliseconds: 1200 ms is 1.2 seconds.
 */
private const val PROVIDER_AUTH_RETRY_GRACE_MS = 1200L

/**
 * Carries out a playback error's recovery on the port: a notice with the actions the error allows.
 */
class PlayerRecoveryExecutionCoordinator @Inject constructor() {
    fun execute(port: PlayerRecoveryExecutionPort, error: PlayerError) {
        val type = port.recoveryState.recoveryTypeOf(error)
        port.setLastFailureReason(error.message)
        port.appendRecoveryAction("notice:${type.name}")
        port.showPlayerNotice(error.message, type, port.buildRecoveryActions(type))
    }
}
