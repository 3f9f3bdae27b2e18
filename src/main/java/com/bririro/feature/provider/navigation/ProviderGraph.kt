package com.bririro.feature.provider.navigation

import androidx.lifecycle.compose.dropUnlessResumed
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.bririro.core.navigation.AppDestination
import com.bririro.core.navigation.NavigationActions
import com.bririro.core.navigation.NavigationOptions
import com.bririro.feature.provider.setup.ProviderSetupScreen

object ProviderRoutePatterns {
    const val PROVIDER_SETUP: String = "provider_setup"
    const val IMPORT_URI_ARG: String = "importUri"
    const val PROVIDER_ID_ARG: String = "providerId"
}

fun providerGraphRoutes(): List<String> = listOf(ProviderRoutePatterns.PROVIDER_SETUP)

/**
 * Registers the provider setup destination, with the optional M3U document to import. Once a
 * provider is stored, the welcome screen shows its first sync and then leaves for the landing
 * destination; on Back, onStartupNavigationRequested chooses where the app goes next, as it does
 * when the welcome screen is left.
 */
internal fun NavGraphBuilder.registerProviderGraph(
    actions: NavigationActions,
    onStartupNavigationRequested: (AppDestination) -> Unit
) {
    composable(
        route = "${ProviderRoutePatterns.PROVIDER_SETUP}?${ProviderRoutePatterns.IMPORT_URI_ARG}={${ProviderRoutePatterns.IMPORT_URI_ARG}}" +
            "&${ProviderRoutePatterns.PROVIDER_ID_ARG}={${ProviderRoutePatterns.PROVIDER_ID_ARG}}",
        arguments = listOf(
            navArgument(ProviderRoutePatterns.IMPORT_URI_ARG) { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument(ProviderRoutePatterns.PROVIDER_ID_ARG) { type = NavType.StringType; nullable = true; defaultValue = null }
        )
    ) { entry ->
        val importUri = entry.arguments?.getString(ProviderRoutePatterns.IMPORT_URI_ARG)
        ProviderSetupScreen(
            importUri = importUri,
            providerId = entry.arguments?.getString(ProviderRoutePatterns.PROVIDER_ID_ARG)?.toLongOrNull(),
            onBack = dropUnlessResumed { onStartupNavigationRequested(AppDestination.ProviderSetup(importUri)) },
            onComplete = dropUnlessResumed {
                actions.navigate(AppDestination.Welcome, NavigationOptions(popUpTo = AppDestination.ProviderSetup(importUri), inclusive = true))
            },
            onRestoreBackup = dropUnlessResumed {
                actions.navigate(AppDestination.Settings(), NavigationOptions(launchSingleTop = true))
            }
        )
    }
}
