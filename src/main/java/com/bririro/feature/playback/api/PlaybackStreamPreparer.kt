package com.bririro.feature.playback.api

import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo

/**
 * Readies a stream before the player opens it; the result may carry another URL, or an error
 * that stops playback.
 */
interface PlaybackStreamPreparer {
    suspend fun prepare(streamInfo: StreamInfo): Result<StreamInfo>
}
