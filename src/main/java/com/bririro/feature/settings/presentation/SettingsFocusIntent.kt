/*
 * Pairs a focus target with the transition number that issued it.
 */
package com.bririro.feature.settings.presentation

internal data class SettingsFocusIntent(
    val targetId: String,
    val transitionId: Long
)
