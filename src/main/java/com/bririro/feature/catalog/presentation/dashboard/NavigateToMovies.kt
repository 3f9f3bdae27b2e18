/*
 * Asks the supplied navigation handler for AppDestination.Movies on every call, as a no-argument
 * callback.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.core.navigation.AppDestination

private class NavigateToMovies(
    private val onDestinationRequested: (AppDestination) -> Unit
) : () -> Unit {
    override fun invoke() = onDestinationRequested(AppDestination.Movies)
}
