/*
 * Turns a per-plugin key function into a lookup by index, and the index must lie within the
 * captured list.
 */
package com.bririro.feature.system.presentation.plugins

import com.bririro.feature.system.api.InstalledBririRoPlugin

class PluginsItemKey(
    private val key: (InstalledBririRoPlugin) -> String,
    private val items: List<InstalledBririRoPlugin>
) : (Int) -> String {
    override fun invoke(index: Int): String = key(items[index])
}
