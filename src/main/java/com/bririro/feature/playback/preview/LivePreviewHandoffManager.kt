package com.bririro.feature.playback.preview

import com.bririro.domain.model.StreamInfo
import com.bririro.player.PlayerEngine
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Hands a running preview engine (live TV's or the guide's preview pane) to the fullscreen player,
 * so the channel goes on playing without a new start, and back to the pane it came from when the
 * player closes on the same channel. One session at a time; whoever holds it owns the engine.
 */
@Singleton
class LivePreviewHandoffManager @Inject constructor() {
    data class Handoff(val channelId: Long, val providerId: Long, val engine: PlayerEngine, val streamUrl: String)

    data class Session(
        val channelId: Long,
        val providerId: Long,
        val streamInfo: StreamInfo,
        val engine: PlayerEngine,
        val source: PreviewHandoffSource
    )

    /** The preview pane's session; it owns the engine. */
    private var previewSession: Session? = null

    /** A session handed to fullscreen: pending until the player takes it, then the player's. */
    private var fullscreenSession: Session? = null
    private var pending: Handoff? = null

    /** A session the player gave back, waiting for its pane. */
    private var returnedSession: Session? = null
    private val _reverseHandoffSource = MutableStateFlow<PreviewHandoffSource?>(null)
    val reverseHandoffSource: StateFlow<PreviewHandoffSource?> = _reverseHandoffSource.asStateFlow()

    fun registerPreviewSession(
        channelId: Long,
        providerId: Long,
        streamInfo: StreamInfo,
        engine: PlayerEngine,
        source: PreviewHandoffSource
    ) {
        previewSession = Session(channelId, providerId, streamInfo, engine, source)
    }

    /**
     * Offers the pane's engine to the fullscreen player; false when it is not the registered
     * session for this channel, and the pane keeps (and releases) its engine.
     */
    fun beginFullscreenHandoff(channelId: Long, engine: PlayerEngine): Boolean {
        val session = previewSession?.takeIf { it.channelId == channelId && it.engine === engine } ?: return false
        previewSession = null
        fullscreenSession = session
        pending = Handoff(session.channelId, session.providerId, session.engine, session.streamInfo.url)
        return true
    }

    /** The pending handoff for the channel, taken once. */
    fun take(channelId: Long, providerId: Long): Handoff? =
        pending?.takeIf { it.channelId == channelId && it.providerId == providerId }?.also { pending = null }

    /**
     * The player closes: an engine it adopted and still plays the handed channel on goes back to
     * its pane. False when the engine is not such a session, and the player releases it.
     */
    fun returnFromFullscreen(engine: PlayerEngine, channelId: Long): Boolean {
        val session = fullscreenSession?.takeIf { it.engine === engine && pending == null } ?: return false
        fullscreenSession = null
        if (session.channelId != channelId) return false
        returnedSession = session
        _reverseHandoffSource.value = session.source
        return true
    }

    /** The returned session for the pane, taken once; the pane owns its engine again. */
    fun consumeReverseHandoff(source: PreviewHandoffSource): Session? {
        val session = returnedSession?.takeIf { it.source == source } ?: return null
        returnedSession = null
        _reverseHandoffSource.value = null
        previewSession = session
        return session
    }

    /** Forgets every session of the engine; its owner releases it. */
    fun clear(engine: PlayerEngine) {
        if (previewSession?.engine === engine) previewSession = null
        if (pending?.engine === engine) pending = null
        if (fullscreenSession?.engine === engine) fullscreenSession = null
        if (returnedSession?.engine === engine) {
            returnedSession = null
            _reverseHandoffSource.value = null
        }
    }
}
