/*
 * Sends a cast media request to one plugin's service through the shared messenger client as
 * message type 6, with a 5000 ms timeout, and returns the client's nullable reply Bundle.
 */
package com.bririro.app.plugins

import android.os.Bundle
import com.bririro.feature.playback.api.CastMediaRequest
import com.bririro.feature.system.api.InstalledBririRoPlugin

internal suspend fun BririRoPluginManager.requestCastRewrite(
    plugin: InstalledBririRoPlugin,
    request: CastMediaRequest
): Bundle? {
    return messengerClient.send(
        packageName = plugin.packageName,
        serviceClassName = plugin.serviceClassName,
        messageType = 6,
        data = request.toCastRewriteBundle(),
        timeoutMs = 5000L
    )
}
