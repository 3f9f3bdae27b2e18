/*
 * Registers the welcome, downloads and plugins destinations on a navigation graph builder, each
 * keyed by a route from SystemRoutePatterns. The welcome screen's callbacks are wrapped in
 * dropUnlessResumed, so taps made while its entry is not resumed are ignored, while the downloads
 * and plugins screens only receive the shared scaffold lambda.
 */
package com.bririro.feature.system.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.dropUnlessResumed
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.bririro.core.navigation.AppDestination
import com.bririro.core.navigation.NavigationActions
import com.bririro.core.navigation.NavigationOptions
import com.bririro.feature.system.presentation.downloads.DownloadsScreen
import com.bririro.feature.system.presentation.plugins.PluginsScreen
import com.bririro.feature.system.presentation.welcome.WelcomeScreen

/**
 * startupReady is read once when the graph is built and passed to the welcome screen, and leaving
 * the welcome screen for home is left to the caller.
 */
internal fun NavGraphBuilder.registerSystemGraph(
    actions: NavigationActions,
    startupReady: Boolean,
    onStartupNavigationRequested: (AppDestination) -> Unit,
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit
) {
    composable(SystemRoutePatterns.WELCOME) {
        // Home navigation reports Welcome as its origin, so the caller decides where startup
        // leads.
        WelcomeScreen(
            onNavigateToHome = dropUnlessResumed { onStartupNavigationRequested(AppDestination.Welcome) },
            startupReady = startupReady,
            onNavigateToSetup = dropUnlessResumed {
                // Leave the welcome screen out of the back stack once setup starts
                actions.navigate(
                    AppDestination.ProviderSetup(),
                    NavigationOptions(popUpTo = AppDestination.Welcome, inclusive = true)
                )
            }
        )
    }

    composable(SystemRoutePatterns.DOWNLOADS) {
        DownloadsScreen(scaffold = scaffold)
    }

    composable(SystemRoutePatterns.PLUGINS) {
        PluginsScreen(scaffold = scaffold)
    }
}
