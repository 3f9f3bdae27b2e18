package com.bririro.feature.system.api

import kotlinx.serialization.Serializable

/**
 * The settings a plugin offers, in sections, and the actions it can run on them.
 */
@Serializable
data class PluginConfigurationSchema(
    val sections: List<PluginConfigurationSection> = emptyList(),
    val actions: List<PluginConfigurationAction> = emptyList(),
)
