/*
 * Runs requestCastRewrite inside runPluginCallOrNull; rewriteCastUrlWithPlugins calls this variant
 * for each plugin and treats a null reply as unhandled.
 */
package com.bririro.app.plugins

import android.os.Bundle
import com.bririro.feature.playback.api.CastMediaRequest
import com.bririro.feature.system.api.InstalledBririRoPlugin

internal suspend fun BririRoPluginManager.requestCastRewriteOrNull(
    plugin: InstalledBririRoPlugin,
    request: CastMediaRequest
): Bundle? {
    return runPluginCallOrNull {
        requestCastRewrite(plugin, request)
    }
}
