/*
 * Bundles an id, a label, an enabled flag (default true) and a click callback for one settings
 * action.
 */
package com.bririro.feature.playback.player

data class VodSettingsAction(
    val id: String,
    val label: String,
    val enabled: Boolean = true,
    val onClick: () -> Unit
)
