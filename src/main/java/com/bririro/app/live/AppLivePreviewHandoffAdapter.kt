/*
 * Translates between live TV's types and the handoff manager's, delegating every call. Origins are
 * turned into the manager's source type on the way in and back into LivePreviewOrigin on the flow,
 * and a manager session is repacked into a LivePreviewSession. Engines, channel and provider ids
 * and stream info pass through unchanged.
 */
package com.bririro.app.live

import com.bririro.domain.model.StreamInfo
import com.bririro.feature.live.api.LivePreviewHandoffPort
import com.bririro.feature.live.api.LivePreviewOrigin
import com.bririro.feature.live.api.LivePreviewSession
import com.bririro.feature.playback.preview.LivePreviewHandoffManager
import com.bririro.player.PlayerEngine
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Live TV's preview handoff port over the playback side's handoff manager.
 */
@Singleton
class AppLivePreviewHandoffAdapter @Inject constructor(
    private val manager: LivePreviewHandoffManager
) : LivePreviewHandoffPort {
    /**
     * Mapped once at construction; when the manager's source is null, collectors get null.
     */
    override val reverseHandoffOrigin: Flow<LivePreviewOrigin?> =
        manager.reverseHandoffSource.map { it?.toLivePreviewOrigin() }

    override fun registerPreviewSession(
        channelId: Long,
        providerId: Long,
        streamInfo: StreamInfo,
        engine: PlayerEngine,
        origin: LivePreviewOrigin
    ) {
        manager.registerPreviewSession(channelId, providerId, streamInfo, engine, origin.toPreviewHandoffSource())
    }

    /**
     * Null when the manager returns no session for this origin; otherwise the session's fields are
     * copied into LivePreviewSession, whose constructor takes the engine first.
     */
    override fun consumeReverseHandoff(origin: LivePreviewOrigin): LivePreviewSession? =
        manager.consumeReverseHandoff(origin.toPreviewHandoffSource())?.let { session ->
            LivePreviewSession(session.engine, session.channelId, session.providerId, session.streamInfo)
        }

    override fun beginFullscreenHandoff(channelId: Long, engine: PlayerEngine): Boolean =
        manager.beginFullscreenHandoff(channelId, engine)

    override fun clear(engine: PlayerEngine) {
        manager.clear(engine)
    }
}
