package com.bririro.feature.settings.presentation

/**
 * TV shows the categories and the chosen category side by side; COMPACT shows one pane at a time.
 */
internal enum class SettingsLayoutMode {
    COMPACT,
    TV
}
