/*
 * A no-argument action that asks onDestinationRequested for the Series destination each time it is
 * invoked.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.core.navigation.AppDestination

private class OpenSeriesDestination22(
    private val onDestinationRequested: (AppDestination) -> Unit
) : () -> Unit {
    override fun invoke() {
        onDestinationRequested(AppDestination.Series)
    }
}
