/*
 * The two panes the compact settings layout switches between.
 */
package com.bririro.feature.settings.presentation

enum class SettingsCompactPane {
    CATEGORIES,
    CONTENT
}
