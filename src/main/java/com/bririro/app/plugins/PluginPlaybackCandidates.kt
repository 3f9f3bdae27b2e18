package com.bririro.app.plugins

import android.net.Uri
import com.bririro.feature.system.api.InstalledBririRoPlugin
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The plugins asked about a stream: the enabled ones that name the capability in their manifest,
 * in the order given. Only network streams are handed to plugins.
 */
internal fun playbackCandidates(
    plugins: List<InstalledBririRoPlugin>,
    url: String,
    capability: String
): List<InstalledBririRoPlugin> {
    val scheme = Uri.parse(url).scheme?.lowercase()
    if (scheme != "http" && scheme != "https") return emptyList()
    return plugins.filter { it.isEnabled && capability in it.manifest.capabilities }
}

/**
 * Runs a plugin round for playback; null when it takes longer than timeoutMs.
 */
internal suspend fun <T> withPluginPlaybackDeadline(timeoutMs: Long, block: suspend () -> T): T? =
    withTimeoutOrNull(timeoutMs) { block() }
