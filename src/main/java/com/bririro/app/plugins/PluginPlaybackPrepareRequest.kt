package com.bririro.app.plugins

import android.os.Bundle
import com.bririro.feature.system.api.InstalledBririRoPlugin

/**
 * Message type 2 asks a plugin to prepare a stream URL for playback.
 */
internal object PluginPlaybackPrepareRequest {
    class Builder(
        private val manager: BririRoPluginManager,
        private val plugin: InstalledBririRoPlugin,
        private val url: String
    ) {
        /**
         * The plugin's reply, or null when it does not answer within 5000 ms or the call fails.
         */
        suspend operator fun invoke(): Bundle? = manager.runPluginCallOrNull {
            manager.messengerClient.send(
                packageName = plugin.packageName,
                serviceClassName = plugin.serviceClassName,
                messageType = 2,
                data = Bundle().apply { putString("url", url) },
                timeoutMs = 5000L
            )
        }
    }
}
