/*
 * Declares the plugin operations the plugins screen relies on. Two flows observe the installed
 * plugins and the discovery status. Suspend calls refresh the list, enable or disable a plugin,
 * load and save its configuration, run a configuration action, and install from a URL string or a
 * Uri. Five of these calls return a Result; refresh and enable return nothing.
 */
package com.bririro.feature.system.api

import android.net.Uri
import com.bririro.domain.model.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonObject

/**
 * What the plugins screen needs from the app. The String results are a message for the user.
 */
interface SystemPluginManagementPort {
    val plugins: Flow<List<InstalledBririRoPlugin>>
    val discoveryStatus: Flow<PluginDiscoveryStatus>

    suspend fun refreshPlugins()

    suspend fun setPluginEnabled(plugin: InstalledBririRoPlugin, enabled: Boolean)

    suspend fun loadConfiguration(plugin: InstalledBririRoPlugin): Result<PluginConfigurationSnapshot>

    suspend fun saveConfiguration(plugin: InstalledBririRoPlugin, values: JsonObject): Result<String>

    suspend fun runConfigurationAction(
        plugin: InstalledBririRoPlugin,
        action: PluginConfigurationAction,
        values: JsonObject
    ): Result<String>

    suspend fun installFromUrl(url: String): Result<String>

    suspend fun installFromUri(uri: Uri): Result<String>
}
