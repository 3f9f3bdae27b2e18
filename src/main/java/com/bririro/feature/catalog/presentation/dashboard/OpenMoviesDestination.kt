/*
 * Each call asks the supplied callback to navigate to AppDestination.Movies, and the call needs no
 * arguments.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.core.navigation.AppDestination

internal class OpenMoviesDestination(
    private val onDestinationRequested: (AppDestination) -> Unit,
) : () -> Unit {
    override fun invoke() = onDestinationRequested(AppDestination.Movies)
}
