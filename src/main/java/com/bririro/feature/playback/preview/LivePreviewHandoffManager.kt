package com.bririro.feature.playback.preview

import com.bririro.player.PlayerEngine
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Hands a running preview engine (live TV's preview pane) to the fullscreen player, so the
 * channel goes on playing without a new start.
 */
@Singleton
class LivePreviewHandoffManager @Inject constructor() {
    data class Handoff(val channelId: Long, val providerId: Long, val engine: PlayerEngine, val streamUrl: String)

    private var pending: Handoff? = null

    fun offer(handoff: Handoff) {
        pending = handoff
    }

    /** The pending handoff for the channel, taken once. */
    fun take(channelId: Long, providerId: Long): Handoff? =
        pending?.takeIf { it.channelId == channelId && it.providerId == providerId }?.also { pending = null }
}
