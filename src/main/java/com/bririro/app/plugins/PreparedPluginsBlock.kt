/*
 * Picks the discovered plugins that pass the candidate filter for this URL and "playback.prepare",
 * then races them.
 */
package com.bririro.app.plugins

import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import kotlinx.coroutines.coroutineScope

internal class PreparedPluginsBlock(
    private val manager: BririRoPluginManager,
    private val url: String,
    private val streamInfo: StreamInfo
) {
    suspend operator fun invoke(): Result<StreamInfo> {
        val plugins = playbackCandidates(manager.discoverPlugins(), url, "playback.prepare")
        // The scope here is the one the race's async requests run in, and it returns only after
        // every request has finished or been cancelled.
        return coroutineScope {
            PluginRaceBlock(plugins, manager, streamInfo, url).invoke(this)
        }
    }
}
