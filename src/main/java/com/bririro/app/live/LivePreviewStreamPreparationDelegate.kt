/*
 * As a fun interface, a suspending lambda or function reference can implement it.
 */
package com.bririro.app.live

import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo

fun interface LivePreviewStreamPreparationDelegate {
    suspend fun prepare(streamInfo: StreamInfo): Result<StreamInfo>
}
