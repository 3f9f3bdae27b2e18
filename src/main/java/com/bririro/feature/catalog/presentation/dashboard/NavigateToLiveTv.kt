package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.core.navigation.AppDestination

/**
 * Always passes a fixed category id, whereas shortcut navigation may pass none.
 */
private class NavigateToLiveTv(
    private val onDestinationRequested: (AppDestination) -> Unit
) : () -> Unit {
    // Opens Live TV at the reserved category id -999
    override fun invoke() = onDestinationRequested(AppDestination.LiveTv(-999L))
}
