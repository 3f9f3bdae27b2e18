/*
 * Groups the twelve callbacks for the plugin screen's events into one value: installing from a URL
 * or local Uri, refreshing the list, enabling plugins, editing and saving their configuration,
 * running configuration actions, and clearing messages.
 */
package com.bririro.feature.system.presentation.plugins

import android.net.Uri
import com.bririro.feature.system.api.InstalledBririRoPlugin
import com.bririro.feature.system.api.PluginConfigurationAction

/**
 * Data-class equality compares the lambda references, so two instances holding different lambda
 * objects are unequal even when those lambdas behave the same.
 */
internal data class PluginsActions(
    val onUpdateInstallUrl: (String) -> Unit,
    val onInstallFromLocalUri: (Uri) -> Unit,
    val onInstallFromUrl: () -> Unit,
    val onRefreshPlugins: () -> Unit,
    val onSetPluginEnabled: (InstalledBririRoPlugin, Boolean) -> Unit,
    val onOpenPluginConfiguration: (InstalledBririRoPlugin) -> Unit,
    val onClosePluginConfiguration: () -> Unit,
    val onRefreshPluginConfiguration: () -> Unit,
    val onSavePluginConfiguration: () -> Unit,
    val onUpdateConfigurationValue: (String, String) -> Unit,
    val onRunConfigurationAction: (PluginConfigurationAction) -> Unit,
    val onClearMessage: () -> Unit
)
