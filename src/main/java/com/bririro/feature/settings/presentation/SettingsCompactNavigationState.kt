/*
 * Tracks which compact settings pane is shown and the remembered category; openCategory and back
 * move between the two panes.
 */
package com.bririro.feature.settings.presentation

data class SettingsCompactNavigationState(
    val pane: SettingsCompactPane,
    val category: SettingsCategory
) {
    fun openCategory(category: SettingsCategory): SettingsCompactNavigationState {
        return copy(pane = SettingsCompactPane.CONTENT, category = category)
    }

    fun back(): SettingsCompactBackResult {
        return when (pane) {
            // Going back from content keeps the current category selected in the list.
            SettingsCompactPane.CONTENT -> SettingsCompactBackResult.Navigate(categories(category))
            SettingsCompactPane.CATEGORIES -> SettingsCompactBackResult.ExitSettings
        }
    }

    companion object {
        /**
         * Defaults to SOURCES when no category is passed.
         */
        fun categories(selectedCategory: SettingsCategory = SettingsCategory.SOURCES): SettingsCompactNavigationState {
            return SettingsCompactNavigationState(
                pane = SettingsCompactPane.CATEGORIES,
                category = selectedCategory
            )
        }
    }
}
