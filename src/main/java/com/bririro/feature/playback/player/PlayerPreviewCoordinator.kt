package com.bririro.feature.playback.player

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.StreamInfo
import com.bririro.feature.playback.preview.LivePreviewHandoffManager
import com.bririro.player.PlayerEngine
import javax.inject.Inject

internal class PlayerPreviewCoordinator @Inject constructor(
    private val handoffManager: LivePreviewHandoffManager,
    private val engineCoordinator: PlayerEngineCoordinator,
    private val preparationCoordinator: PlayerPreparationCoordinator,
    private val preferencesCoordinator: PlayerPreferencesCoordinator
) {
    /**
     * Adopts live TV's preview engine when it is playing this channel; returns false when there is
     * none, and the player prepares its own.
     */
    fun tryAdoptFullscreenHandoff(
        channelId: Long,
        providerId: Long,
        contentType: ContentType,
        audioOffsetMs: Int,
        isRequestCurrent: () -> Boolean,
        onHandoffResolved: (StreamInfo) -> Unit,
        onHandoffReady: (StreamInfo) -> Unit
    ): Boolean {
        if (contentType != ContentType.LIVE || !isRequestCurrent()) return false
        val handoff = handoffManager.take(channelId, providerId) ?: return false
        engineCoordinator.adopt(handoff.engine)
        handoff.engine.setAudioVideoOffsetMs(audioOffsetMs)
        val resolved = StreamInfo(url = handoff.streamUrl)
        onHandoffResolved(resolved)
        onHandoffReady(resolved)
        return true
    }

    /** Gives an adopted engine back to its preview pane when the player closes on its channel. */
    fun returnToPreview(engine: PlayerEngine, channelId: Long): Boolean =
        handoffManager.returnFromFullscreen(engine, channelId)
}
