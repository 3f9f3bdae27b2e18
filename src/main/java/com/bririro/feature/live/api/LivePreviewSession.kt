/*
 * Pairs a player engine with the channel, provider and stream it plays.
 */
package com.bririro.feature.live.api

import com.bririro.domain.model.StreamInfo
import com.bririro.player.PlayerEngine

data class LivePreviewSession(
    val engine: PlayerEngine,
    val channelId: Long,
    val providerId: Long,
    val streamInfo: StreamInfo
)
