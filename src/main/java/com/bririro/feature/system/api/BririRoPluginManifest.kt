package com.bririro.feature.system.api

import kotlinx.serialization.Serializable

/**
 * What a plugin says about itself, as JSON in its service metadata or in its manifest reply.
 * capabilities names what it takes part in, such as "playback.prepare".
 */
@Serializable
data class BririRoPluginManifest(
    val packageName: String,
    val displayName: String,
    val description: String = "",
    val versionName: String = "",
    val capabilities: List<String> = emptyList(),
)
