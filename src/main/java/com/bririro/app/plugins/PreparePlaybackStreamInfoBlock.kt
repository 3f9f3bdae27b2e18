/*
 * Skips plugin preparation for blank URLs and otherwise runs it under a 5000 ms deadline,
 * returning the stream unchanged when that yields null.
 */
package com.bririro.app.plugins

import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo

internal class PreparePlaybackStreamInfoBlock(
    private val manager: BririRoPluginManager,
    private val streamInfo: StreamInfo
) {
    suspend operator fun invoke(): Result<StreamInfo> {
        val url = streamInfo.url
        if (url.isBlank()) return Result.success(streamInfo)
        return withPluginPlaybackDeadline(5000L) {
            PreparedPluginsBlock(manager, url, streamInfo).invoke()
        } ?: Result.success(streamInfo)
    }
}
