/*
 * Groups configuration fields under an id and title; if description or fields are missing when
 * decoding, they default to empty.
 */
package com.bririro.feature.system.api

import kotlinx.serialization.Serializable

@Serializable
data class PluginConfigurationSection(
    val id: String,
    val title: String,
    val description: String = "",
    val fields: List<PluginConfigurationField> = emptyList(),
)
