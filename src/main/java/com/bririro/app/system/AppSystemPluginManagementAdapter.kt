package com.bririro.app.system

import android.net.Uri
import com.bririro.app.plugins.BririRoPluginManager
import com.bririro.domain.model.Result
import com.bririro.domain.provider.ProviderSourceRegistry
import com.bririro.feature.system.api.InstalledBririRoPlugin
import com.bririro.feature.system.api.PluginConfigurationAction
import com.bririro.feature.system.api.PluginConfigurationSnapshot
import com.bririro.feature.system.api.PluginDiscoveryStatus
import com.bririro.feature.system.api.SystemPluginManagementPort
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonObject

/**
 * Serves the plugins screen from the plugin manager.
 */
class AppSystemPluginManagementAdapter @Inject constructor(
    private val pluginManager: BririRoPluginManager,
    private val providerSourceRegistry: ProviderSourceRegistry
) : SystemPluginManagementPort {
    override val plugins: Flow<List<InstalledBririRoPlugin>> = pluginManager.plugins

    override val discoveryStatus: Flow<PluginDiscoveryStatus> = pluginManager.discoveryStatus

    override suspend fun refreshPlugins() {
        pluginManager.discoverPlugins()
    }

    override suspend fun setPluginEnabled(plugin: InstalledBririRoPlugin, enabled: Boolean) {
        pluginManager.setPluginEnabled(plugin, enabled)
    }

    override suspend fun loadConfiguration(plugin: InstalledBririRoPlugin): Result<PluginConfigurationSnapshot> =
        pluginManager.loadConfiguration(plugin)

    override suspend fun saveConfiguration(plugin: InstalledBririRoPlugin, values: JsonObject): Result<String> =
        pluginManager.saveConfiguration(plugin, values)

    override suspend fun runConfigurationAction(
        plugin: InstalledBririRoPlugin,
        action: PluginConfigurationAction,
        values: JsonObject
    ): Result<String> = pluginManager.runConfigurationAction(plugin, action, values)

    override suspend fun installFromUrl(url: String): Result<String> = pluginManager.installFromUrl(url)

    override suspend fun installFromUri(uri: Uri): Result<String> = pluginManager.installFromUri(uri)
}
