/*
 * Sends one status message to the named plugin service through the manager's messenger client,
 * allowing 1500 ms, and returns the nullable reply Bundle.
 */
package com.bririro.app.plugins

import android.os.Bundle

internal class StatusResultRequest(
    private val manager: BririRoPluginManager,
    private val packageName: String,
    private val serviceName: String
) {
    suspend operator fun invoke(): Bundle? {
        // Method 3 asks the plugin for its status.
        return manager.messengerClient.send(
            packageName = packageName,
            serviceClassName = serviceName,
            messageType = 3,
            timeoutMs = 1500L
        )
    }
}
