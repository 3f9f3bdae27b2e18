/*
 * Asks every plugin at once to rewrite a cast URL and uses the reply of the first plugin, in list
 * order, whose bundle has handled set. If no plugin handles the request, the raw URL comes back
 * unchanged. Otherwise the other requests are cancelled, and the result is the output URL on
 * success or null on failure.
 */
package com.bririro.app.plugins

import android.os.Bundle
import com.bririro.feature.playback.api.CastMediaRequest
import com.bririro.feature.system.api.InstalledBririRoPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun BririRoPluginManager.rewriteCastUrlWithPlugins(
    scope: CoroutineScope,
    plugins: List<InstalledBririRoPlugin>,
    rawUrl: String,
    request: CastMediaRequest
): String? {
    val rewriteRequests = plugins.associateWith { plugin ->
        scope.async { requestCastRewriteOrNull(plugin, request) }
    }
    var handledBundle: Bundle? = null

    // The first plugin in list order that handles the request wins.
    for (plugin in plugins) {
        val bundle = rewriteRequests.getValue(plugin).await()
        if (bundle?.getBoolean("handled") == true) {
            handledBundle = bundle
            break
        }
    }

    val resolvedHandledBundle = handledBundle ?: return rawUrl

    rewriteRequests.values.forEach { it.cancel() }

    return if (resolvedHandledBundle.getBoolean("success")) {
        // A successful reply with a missing or blank output_url falls back to rawUrl.
        resolvedHandledBundle.getString("output_url").orEmpty().ifBlank { rawUrl }
    } else {
        null
    }
}
