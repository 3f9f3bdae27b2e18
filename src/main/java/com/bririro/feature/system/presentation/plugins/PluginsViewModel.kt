/*
 * Mirrors the plugin port's plugin list and discovery status into one PluginsUiState and asks for
 * a fresh lookup at construction. Work for a single plugin goes through runForPlugin, which marks
 * that plugin as activePluginOwner until its coroutine ends. Installs go through install, which
 * lets only one run at a time by way of isInstalling. A loaded configuration is flattened into
 * strings for editing, and saving or running an action lays those strings back over the loaded
 * JSON. Every outcome ends up as the message the screen shows.
 */
package com.bririro.feature.system.presentation.plugins

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.domain.model.Result
import com.bririro.feature.system.api.InstalledBririRoPlugin
import com.bririro.feature.system.api.PluginConfigurationAction
import com.bririro.feature.system.api.PluginConfigurationSnapshot
import com.bririro.feature.system.api.SystemPluginManagementPort
import com.bririro.feature.system.api.owner
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Lists the installed plugins (looked up when the screen opens), switches them on and off,
 * installs new ones and edits a plugin's configuration.
 */
@HiltViewModel
class PluginsViewModel @Inject constructor(
    private val pluginManagement: SystemPluginManagementPort
) : ViewModel() {
    private val _uiState = MutableStateFlow(PluginsUiState())
    val uiState: StateFlow<PluginsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            pluginManagement.plugins.collect { plugins -> _uiState.update { it.copy(plugins = plugins) } }
        }
        viewModelScope.launch {
            pluginManagement.discoveryStatus.collect { status -> _uiState.update { it.copy(discoveryStatus = status) } }
        }
        // This runs after both collectors are launched. The refreshed list arrives through the
        // plugins flow, not from this call.
        refreshPlugins()
    }

    fun refreshPlugins() {
        viewModelScope.launch { pluginManagement.refreshPlugins() }
    }

    fun updateInstallUrl(url: String) {
        _uiState.update { it.copy(installUrl = url) }
    }

    fun installFromUrl() {
        // Trimmed here because installUrl holds the text exactly as it was typed.
        val url = _uiState.value.installUrl.trim()
        install { pluginManagement.installFromUrl(url) }
    }

    fun installFromLocalUri(uri: Uri) {
        install { pluginManagement.installFromUri(uri) }
    }

    fun setPluginEnabled(plugin: InstalledBririRoPlugin, enabled: Boolean) {
        runForPlugin(plugin) { pluginManagement.setPluginEnabled(plugin, enabled) }
    }

    fun openPluginConfiguration(plugin: InstalledBririRoPlugin) {
        runForPlugin(plugin) { loadConfiguration(plugin) }
    }

    fun refreshPluginConfiguration() {
        val plugin = _uiState.value.configuration?.plugin ?: return
        runForPlugin(plugin) { loadConfiguration(plugin) }
    }

    fun closePluginConfiguration() {
        _uiState.update { it.copy(configuration = null, configurationValues = emptyMap()) }
    }

    fun updateConfigurationValue(fieldId: String, value: String) {
        _uiState.update { it.copy(configurationValues = it.configurationValues + (fieldId to value)) }
    }

    fun savePluginConfiguration() {
        val configuration = _uiState.value.configuration ?: return
        runForPlugin(configuration.plugin) {
            // editedValues sends every string in configurationValues as a JSON string, loaded ones
            // included, so a port loaded as 8080 goes back as "8080".
            showResult(pluginManagement.saveConfiguration(configuration.plugin, editedValues(configuration)))
        }
    }

    fun runConfigurationAction(action: PluginConfigurationAction) {
        val configuration = _uiState.value.configuration ?: return
        runForPlugin(configuration.plugin) {
            showResult(pluginManagement.runConfigurationAction(configuration.plugin, action, editedValues(configuration)))
        }
    }

    fun clearMessage() {
        _uiState.update { it.copy(message = null) }
    }

    private suspend fun loadConfiguration(plugin: InstalledBririRoPlugin) {
        when (val result = pluginManagement.loadConfiguration(plugin)) {
            is Result.Success -> _uiState.update {
                // Only primitive values are kept, as their text. jsonPrimitive throws for objects
                // and arrays, which runCatching turns into null, and JsonNull gives null content.
                // From {"host":"tv","port":8080,"tags":[]} the map becomes host to "tv" and port
                // to "8080", and tags is dropped.
                it.copy(
                    configuration = result.data,
                    configurationValues = result.data.values.mapNotNull { (key, value) ->
                        runCatching { value.jsonPrimitive.contentOrNull }.getOrNull()?.let { key to it }
                    }.toMap()
                )
            }
            is Result.Error -> _uiState.update { it.copy(message = result.message) }
            // On an error the message is set and any configuration already open stays as it was;
            // Loading changes nothing.
            Result.Loading -> Unit
        }
    }

    /**
     * The loaded values with the edited ones laid over them as strings.
     */
    private fun editedValues(configuration: PluginConfigurationSnapshot): JsonObject =
        JsonObject(configuration.values + _uiState.value.configurationValues.mapValues { JsonPrimitive(it.value) })

    private fun install(block: suspend () -> Result<String>) {
        // A second install while one is running is ignored. The flag is set before the launch, so
        // the check also holds for calls that come right after.
        if (_uiState.value.isInstalling) return
        _uiState.update { it.copy(isInstalling = true) }
        viewModelScope.launch {
            val result = block()
            // The typed URL is cleared only on success and kept otherwise. A successful install
            // from a file clears it too.
            _uiState.update { it.copy(isInstalling = false, installUrl = if (result.isSuccess) "" else it.installUrl) }
            showResult(result)
        }
    }

    private fun runForPlugin(plugin: InstalledBririRoPlugin, block: suspend () -> Unit) {
        _uiState.update { it.copy(activePluginOwner = plugin.owner) }
        viewModelScope.launch {
            try {
                block()
            } finally {
                // The marker is cleared only if it still names this plugin: if plugin A starts,
                // then plugin B, and A finishes first, B stays marked. Because this is in finally,
                // it also runs when block throws or the coroutine is cancelled.
                _uiState.update { if (it.activePluginOwner == plugin.owner) it.copy(activePluginOwner = null) else it }
            }
        }
    }

    private fun showResult(result: Result<String>) {
        val message = when (result) {
            is Result.Success -> result.data
            is Result.Error -> result.message
            // A Loading result sets message to null, which clears any message that is showing.
            Result.Loading -> null
        }
        _uiState.update { it.copy(message = message) }
    }
}
