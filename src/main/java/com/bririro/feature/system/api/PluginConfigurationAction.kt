package com.bririro.feature.system.api

import kotlinx.serialization.Serializable

/**
 * Something the plugin does on request from its configuration, such as signing in.
 */
@Serializable
data class PluginConfigurationAction(
    val id: String,
    val label: String,
    val description: String = "",
)
