/*
 * Exposes plugin stream preparation and cast URL rewriting to the playback feature. It implements
 * both feature interfaces over a single operations object.
 */
package com.bririro.app.playback

import com.bririro.app.plugins.BririRoPluginManager
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.feature.playback.api.CastMediaRequest
import com.bririro.feature.playback.api.CastUrlRewriter
import com.bririro.feature.playback.api.PlaybackStreamPreparer
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The stream preparer's prepare maps to preparePlaybackStreamInfo, and the cast rewriter's rewrite
 * maps to rewriteCastUrl.
 */
@Singleton
class BririRoPluginPlaybackServiceAdapter(
    private val operations: BririRoPluginPlaybackOperations
) : PlaybackStreamPreparer, CastUrlRewriter {
    /**
     * The injected constructor wraps the plugin manager in the default operations. The primary
     * constructor accepts operations directly, so another implementation can be supplied without a
     * plugin manager.
     */
    @Inject
    constructor(
        pluginManager: BririRoPluginManager
    ) : this(BririRoPluginPlaybackManager(pluginManager))

    override suspend fun prepare(streamInfo: StreamInfo): Result<StreamInfo> =
        operations.preparePlaybackStreamInfo(streamInfo)

    override suspend fun rewrite(request: CastMediaRequest): String =
        operations.rewriteCastUrl(request)
}
