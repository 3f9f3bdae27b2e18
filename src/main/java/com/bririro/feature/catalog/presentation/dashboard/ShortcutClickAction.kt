/*
 * Binds one shortcut to the shortcut callback, so that a click with no arguments calls the
 * callback with that shortcut.
 */
package com.bririro.feature.catalog.presentation.dashboard

internal class ShortcutClickAction(
    private val onShortcutClick: (DashboardLiveShortcut) -> Unit,
    private val shortcut: DashboardLiveShortcut,
) : () -> Unit {
    override fun invoke() = onShortcutClick(shortcut)
}
