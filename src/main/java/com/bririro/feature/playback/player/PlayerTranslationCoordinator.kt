/*
 * Owns at most one live translation session, which uses the injected HTTP client. Each start
 * replaces any running session, and stop tears it down. isActive reflects whether a session is
 * held.
 */
package com.bririro.feature.playback.player

import com.bririro.feature.playback.translation.LiveTranslationClient
import com.bririro.feature.playback.translation.LiveTranslationSession
import com.bririro.player.PlayerEngine
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

internal class PlayerTranslationCoordinator @Inject constructor(
    private val okHttpClient: OkHttpClient
) {
    private var session: LiveTranslationSession? = null

    internal val isActive: Boolean
        get() = session != null

    internal fun start(
        scope: CoroutineScope,
        playerEngine: PlayerEngine,
        endpoint: String,
        logicalUrl: String,
        providerId: Long,
        contentId: Long,
        onSourceLanguageDetected: (String?) -> Unit,
        onError: (String) -> Unit
    ) {
        // Stops and drops the previous session before building the new one, so two sessions never
        // run at once.
        stop()
        // The session is stored before start() is called on it.
        LiveTranslationSession(
            scope = scope,
            playerEngine = playerEngine,
            client = LiveTranslationClient(okHttpClient = okHttpClient, endpoint = endpoint),
            logicalUrl = logicalUrl,
            providerId = providerId,
            channelId = contentId,
            onSourceLanguageDetected = onSourceLanguageDetected,
            onError = onError
        ).also { session = it }.start()
    }

    /**
     * Does nothing but clear the field when no session exists.
     */
    internal fun stop() {
        session?.stop()
        session = null
    }
}
