package com.bririro.feature.system.presentation.plugins

import com.bririro.feature.system.api.BririRoPluginComponent
import com.bririro.feature.system.api.InstalledBririRoPlugin
import com.bririro.feature.system.api.PluginConfigurationSnapshot
import com.bririro.feature.system.api.PluginDiscoveryState
import com.bririro.feature.system.api.PluginDiscoveryStatus

/**
 * activePluginOwner is the plugin a request is running for (switching it, loading or saving its
 * configuration); its card shows that it is busy. configuration is the open configuration, with
 * the values as edited so far in configurationValues.
 */
data class PluginsUiState(
    val plugins: List<InstalledBririRoPlugin> = emptyList(),
    val discoveryStatus: PluginDiscoveryStatus = PluginDiscoveryStatus(PluginDiscoveryState.LOADING),
    val activePluginOwner: BririRoPluginComponent? = null,
    val installUrl: String = "",
    val isInstalling: Boolean = false,
    val configuration: PluginConfigurationSnapshot? = null,
    val configurationValues: Map<String, String> = emptyMap(),
    val message: String? = null
)
