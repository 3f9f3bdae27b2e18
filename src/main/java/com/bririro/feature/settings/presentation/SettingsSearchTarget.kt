/*
 * Names a settings item to go to by its category, optional page and item id, along with a request
 * id.
 */
package com.bririro.feature.settings.presentation

internal data class SettingsSearchTarget(
    val category: SettingsCategory,
    val page: SettingsPage?,
    val itemId: String,
    val requestId: Long,
)
