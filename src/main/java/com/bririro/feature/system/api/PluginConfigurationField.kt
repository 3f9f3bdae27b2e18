package com.bririro.feature.system.api

import kotlinx.serialization.Serializable

/**
 * One setting; its value lives under id in the configuration values.
 */
@Serializable
data class PluginConfigurationField(
    val id: String,
    val label: String,
    val description: String = "",
)
