/*
 * Forwards live timeshift start, pause, resume and stop to the engine the engine coordinator holds
 * at the moment of each call, so the calls follow an engine switch; it keeps no state of its own.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.StreamInfo
import com.bririro.player.timeshift.TimeshiftConfig
import javax.inject.Inject

class PlayerTimeshiftCoordinator @Inject constructor(
    private val playerEngineCoordinator: PlayerEngineCoordinator
) {
    fun start(streamInfo: StreamInfo, channelKey: String, config: TimeshiftConfig) {
        playerEngineCoordinator.engine.startLiveTimeshift(streamInfo, channelKey, config)
    }

    fun pause() = playerEngineCoordinator.engine.pauseTimeshift()

    fun resume() = playerEngineCoordinator.engine.resumeTimeshift()

    fun stop() = playerEngineCoordinator.engine.stopLiveTimeshift()
}
