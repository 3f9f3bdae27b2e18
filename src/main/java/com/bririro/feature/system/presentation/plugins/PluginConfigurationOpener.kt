/*
 * Wraps one plugin and the actions object as a no-argument callback that asks to open that
 * plugin's configuration.
 */
package com.bririro.feature.system.presentation.plugins

import com.bririro.feature.system.api.InstalledBririRoPlugin

internal class PluginConfigurationOpener(
    private val actions: PluginsActions,
    private val plugin: InstalledBririRoPlugin
) : () -> Unit {
    override fun invoke() {
        actions.onOpenPluginConfiguration(plugin)
    }
}
