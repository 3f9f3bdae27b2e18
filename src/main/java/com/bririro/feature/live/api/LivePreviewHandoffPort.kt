/*
 * Declares calls to register a preview engine with its stream, start a fullscreen handoff, consume
 * a reverse handoff by origin and clear an engine. Sessions are keyed by channel and provider id,
 * with origin defaulting to HOME when not given. consumeReverseHandoff may return null when no
 * session is available.
 */
package com.bririro.feature.live.api

import com.bririro.domain.model.Channel
import com.bririro.domain.model.StreamInfo
import com.bririro.player.PlayerEngine
import kotlinx.coroutines.flow.Flow

interface LivePreviewHandoffPort {
    val reverseHandoffOrigin: Flow<LivePreviewOrigin?>
    fun registerPreviewSession(
        channel: Channel,
        streamInfo: StreamInfo,
        engine: PlayerEngine,
        origin: LivePreviewOrigin = LivePreviewOrigin.HOME
    ) {
        // Channel overload passes the channel's id and providerId on to the id-based overload.
        registerPreviewSession(
            channelId = channel.id,
            providerId = channel.providerId,
            streamInfo = streamInfo,
            engine = engine,
            origin = origin
        )
    }

    fun registerPreviewSession(
        channelId: Long,
        providerId: Long,
        streamInfo: StreamInfo,
        engine: PlayerEngine,
        origin: LivePreviewOrigin = LivePreviewOrigin.HOME
    )
    fun consumeReverseHandoff(origin: LivePreviewOrigin): LivePreviewSession?
    fun beginFullscreenHandoff(channelId: Long, engine: PlayerEngine): Boolean
    fun clear(engine: PlayerEngine)
}
