/*
 * Forwards AppDestination.Series to onDestinationRequested each time this no-argument callback is
 * invoked.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.core.navigation.AppDestination

private class NavigateToSeriesAlt(
    private val onDestinationRequested: (AppDestination) -> Unit
) : () -> Unit {
    override fun invoke() = onDestinationRequested(AppDestination.Series)
}
