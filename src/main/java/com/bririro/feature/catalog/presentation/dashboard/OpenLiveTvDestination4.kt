/*
 * A no-argument action that asks onDestinationRequested for a LiveTv destination built with the
 * fixed value -998L.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.core.navigation.AppDestination

private class OpenLiveTvDestination4(
    private val onDestinationRequested: (AppDestination) -> Unit
) : () -> Unit {
    override fun invoke() {
        onDestinationRequested(AppDestination.LiveTv(-998L))
    }
}
