/*
 * Binds one plugin to the actions object, so a Boolean callback forwards each new enabled state
 * for that plugin.
 */
package com.bririro.feature.system.presentation.plugins

import com.bririro.feature.system.api.InstalledBririRoPlugin

internal class PluginEnabledToggle(
    private val actions: PluginsActions,
    private val plugin: InstalledBririRoPlugin
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        actions.onSetPluginEnabled(plugin, enabled)
    }
}
