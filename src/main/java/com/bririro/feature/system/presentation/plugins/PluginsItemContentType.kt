/*
 * Turns a per-plugin content-type function into a lookup by index over the captured list, and
 * passes a null result through unchanged.
 */
package com.bririro.feature.system.presentation.plugins

import com.bririro.feature.system.api.InstalledBririRoPlugin

class PluginsItemContentType(
    private val contentType: (InstalledBririRoPlugin) -> String?,
    private val items: List<InstalledBririRoPlugin>
) : (Int) -> String? {
    override fun invoke(index: Int): String? = contentType(items[index])
}
