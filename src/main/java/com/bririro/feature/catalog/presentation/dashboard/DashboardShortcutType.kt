/*
 * Enumerates the four dashboard shortcut kinds; declaration order fixes each constant's ordinal.
 */
package com.bririro.feature.catalog.presentation.dashboard

enum class DashboardShortcutType {
    FAVORITES,
    RECENT,
    LAST_GROUP,
    CUSTOM_GROUP,
}
