/*
 * Implements the plugin playback operations over the plugin manager, which is the default backing
 * used by the playback service adapter's injected constructor.
 */
package com.bririro.app.playback

import com.bririro.app.plugins.BririRoPluginManager
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.feature.playback.api.CastMediaRequest

/**
 * Forwards both calls unchanged to BririRoPluginManager, with no caching, retries or error
 * mapping.
 */
internal class BririRoPluginPlaybackManager(
    private val pluginManager: BririRoPluginManager
) : BririRoPluginPlaybackOperations {
    /**
     * Both the success and the error outcome come from the plugin manager as they are.
     */
    override suspend fun preparePlaybackStreamInfo(streamInfo: StreamInfo): Result<StreamInfo> =
        pluginManager.preparePlaybackStreamInfo(streamInfo)

    override suspend fun rewriteCastUrl(request: CastMediaRequest): String =
        pluginManager.rewriteCastUrl(request)
}
