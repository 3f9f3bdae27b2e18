/*
 * Renders one row of the plugin list. It looks up the plugin by index, checks whether that plugin
 * is the active owner, and gives PluginCard two callbacks built from the shared actions.
 */
package com.bririro.feature.system.presentation.plugins

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bririro.feature.system.api.InstalledBririRoPlugin
import com.bririro.feature.system.api.owner

internal class PluginItemContent(
    private val items: List<InstalledBririRoPlugin>,
    private val uiState: PluginsUiState,
    private val actions: PluginsActions
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // The index must lie within items, or the list lookup throws.
            val plugin = items[index]
            // The card is marked as the active owner only when the UI state's active owner equals
            // this plugin's owner.
            val isActiveOwner = uiState.activePluginOwner == plugin.owner
            // Keyed on actions and plugin, so each recomposition reuses the same callback until
            // either key changes.
            val onEnabledChange = remember(actions, plugin) { PluginEnabledToggle(actions, plugin) }
            val onOpenConfiguration =
                remember(actions, plugin) { PluginConfigurationOpener(actions, plugin) }
            PluginCard(
                plugin = plugin,
                isActiveOwner = isActiveOwner,
                onEnabledChanged = onEnabledChange,
                onOpenConfiguration = onOpenConfiguration
            )
        }
    }
}
