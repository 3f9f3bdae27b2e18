/*
 * A no-argument action that asks onDestinationRequested for the Movies destination each time it is
 * invoked.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.core.navigation.AppDestination

private class OpenMoviesDestination28(
    private val onDestinationRequested: (AppDestination) -> Unit
) : () -> Unit {
    override fun invoke() {
        onDestinationRequested(AppDestination.Movies)
    }
}
