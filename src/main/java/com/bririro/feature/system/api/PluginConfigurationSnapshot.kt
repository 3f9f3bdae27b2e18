/*
 * Pairs an installed plugin with its configuration schema and JSON values.
 */
package com.bririro.feature.system.api

import kotlinx.serialization.json.JsonObject

data class PluginConfigurationSnapshot(
    val plugin: InstalledBririRoPlugin,
    val schema: PluginConfigurationSchema,
    val values: JsonObject,
)
