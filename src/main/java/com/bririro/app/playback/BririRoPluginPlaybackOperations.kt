/*
 * Contract for the two plugin playback steps, so the service adapter can run over any
 * implementation, not only the plugin manager.
 */
package com.bririro.app.playback

import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.feature.playback.api.CastMediaRequest

interface BririRoPluginPlaybackOperations {
    suspend fun preparePlaybackStreamInfo(streamInfo: StreamInfo): Result<StreamInfo>
    suspend fun rewriteCastUrl(request: CastMediaRequest): String
}
