/*
 * Declares a suspending step that maps stream info to a Result of stream info.
 */
package com.bririro.feature.live.api

import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo

interface LivePreviewStreamPreparer {
    suspend fun prepare(streamInfo: StreamInfo): Result<StreamInfo>
}
