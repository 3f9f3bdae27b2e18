package com.bririro.feature.system.api

/**
 * A plugin service found on the device. statusLabel and statusDetail are the plugin's own words
 * from its status reply, empty when it gave none.
 */
data class InstalledBririRoPlugin(
    val packageName: String,
    val serviceClassName: String,
    val appLabel: String,
    val manifest: BririRoPluginManifest,
    val isEnabled: Boolean,
    val statusLabel: String = "",
    val statusDetail: String = "",
    val discoveryState: PluginDiscoveryState = PluginDiscoveryState.READY,
) {
    val displayName: String get() = manifest.displayName
}

/**
 * The service a plugin runs as; two services of one package are two owners.
 */
val InstalledBririRoPlugin.owner: BririRoPluginComponent
    get() = BririRoPluginComponent(packageName, serviceClassName)
