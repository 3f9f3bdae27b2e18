/*
 * Turns a resolved stream into the stream the engine plays. prepareStream runs it through the
 * preparer and keeps the original whenever that step does not succeed. startPlayback then hands
 * the result to the engine held by the engine coordinator, so preparation has to come first.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.repository.ProviderRepository
import com.bririro.feature.playback.api.PlaybackStreamPreparer
import javax.inject.Inject
import okhttp3.OkHttpClient

/**
 * Lets a plugin prepare the stream (headers, a rewritten URL), then hands it to the engine.
 */
internal class PlayerPreparationCoordinator @Inject constructor(
    private val streamPreparer: PlaybackStreamPreparer,
    private val playerPreferencesCoordinator: PlayerPreferencesCoordinator,
    private val providerRepository: ProviderRepository,
    private val okHttpClient: OkHttpClient,
    private val playerEngineCoordinator: PlayerEngineCoordinator,
    private val playerContentResolver: PlayerContentResolver
) {
    /**
     * Any result other than Result.Success falls back to the unchanged input, so playback can
     * still try the raw URL.
     */
    suspend fun prepareStream(streamInfo: StreamInfo): StreamInfo =
        (streamPreparer.prepare(streamInfo) as? Result.Success)?.data ?: streamInfo

    fun startPlayback(streamInfo: StreamInfo) {
        playerEngineCoordinator.engine.prepare(streamInfo)
    }
}
