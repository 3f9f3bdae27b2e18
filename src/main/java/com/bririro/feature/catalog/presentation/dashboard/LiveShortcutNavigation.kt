/*
 * Turns a tapped live shortcut into a Live TV navigation request.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.core.navigation.AppDestination

internal class LiveShortcutNavigation(
    private val onDestinationRequested: (AppDestination) -> Unit
) : (DashboardLiveShortcut) -> Unit {
    override fun invoke(shortcut: DashboardLiveShortcut) {
        // With no categoryId, LiveTv() is built with its defaults.
        onDestinationRequested(
            shortcut.categoryId?.let(AppDestination::LiveTv) ?: AppDestination.LiveTv()
        )
    }
}
