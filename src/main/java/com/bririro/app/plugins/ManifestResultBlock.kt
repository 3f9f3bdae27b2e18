/*
 * Wraps a single manager call that reads a plugin service's manifest, using the stored package and
 * service names.
 */
package com.bririro.app.plugins

import com.bririro.feature.system.api.BririRoPluginManifest

private class ManifestResultBlock(
    private val manager: BririRoPluginManager,
    private val packageName: String,
    private val serviceName: String
) {
    suspend operator fun invoke(): BririRoPluginManifest? {
        return manager.readManifestFromService(packageName, serviceName)
    }
}
