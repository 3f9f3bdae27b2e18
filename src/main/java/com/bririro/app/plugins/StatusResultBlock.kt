/*
 * Requests a plugin service's status inside the manager's runPluginCallOrNull wrapper, handing the
 * caller a nullable Bundle.
 */
package com.bririro.app.plugins

import android.os.Bundle

private class StatusResultBlock(
    private val manager: BririRoPluginManager,
    private val packageName: String,
    private val serviceName: String
) {
    suspend operator fun invoke(): Bundle? {
        return manager.runPluginCallOrNull {
            StatusResultRequest(manager, packageName, serviceName).invoke()
        }
    }
}
