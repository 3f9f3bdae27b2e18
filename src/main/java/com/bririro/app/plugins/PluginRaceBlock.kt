/*
 * Starts a playback-prepare request to every candidate plugin at once, then checks replies in list
 * order, so the earliest listed plugin that marks the request handled decides the outcome.
 */
package com.bririro.app.plugins

import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.feature.system.api.InstalledBririRoPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull

internal class PluginRaceBlock(
    private val plugins: List<InstalledBririRoPlugin>,
    private val manager: BririRoPluginManager,
    private val streamInfo: StreamInfo,
    private val url: String
) {
    suspend operator fun invoke(scope: CoroutineScope): Result<StreamInfo> {
        // These are children of the caller's scope, so a request that throws fails the whole race.
        val requests = plugins.associateWith { plugin ->
            scope.async {
                PluginPlaybackPrepareRequest.Builder(manager, plugin, url).invoke()
            }
        }
        // The first plugin, in candidate order, that reports the request as handled wins.
        val (handledPlugin, response) = plugins.asFlow()
            .mapNotNull { plugin -> requests.getValue(plugin).await()?.let { plugin to it } }
            .firstOrNull { (_, bundle) -> bundle.getBoolean("handled", false) }
            ?: return Result.success(streamInfo)
        // Once a winner is found, the other requests are cancelled. If no plugin handled the
        // request, every request was already awaited.
        requests.values.forEach { it.cancel() }
        // A missing or false success flag becomes an error that uses the plugin's message, or a
        // fallback that names the plugin.
        return if (response.getBoolean("success", false)) {
            Result.success(manager.applyPlaybackPreparationResponse(streamInfo, response))
        } else {
            Result.error(
                response.getString("message").orEmpty().ifBlank {
                    "${handledPlugin.displayName} could not prepare playback"
                }
            )
        }
    }
}
