/*
 * Pairs a discovery state with a message that defaults to empty.
 */
package com.bririro.feature.system.api

data class PluginDiscoveryStatus(
    val state: PluginDiscoveryState,
    val message: String = "",
)
