/*
 * Result of a compact-layout back press: move to another state, or leave settings.
 */
package com.bririro.feature.settings.presentation

sealed interface SettingsCompactBackResult {
    data class Navigate(val state: SettingsCompactNavigationState) : SettingsCompactBackResult
    data object ExitSettings : SettingsCompactBackResult
}
