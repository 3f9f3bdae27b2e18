/*
 * Wires the settings screen into the navigation graph as one destination whose route carries an
 * optional backup URI. Per activity it builds a platform host that sends recording playback to the
 * player, and it gives the screen provider add and edit callbacks that open provider setup. The
 * argument name in the route pattern, in the argument list and in the entry read must be the same
 * constant, or the URI is never delivered.
 */
package com.bririro.feature.settings.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.bririro.app.settings.AppSettingsBackupFileAdapter
import com.bririro.core.navigation.AppDestination
import com.bririro.core.navigation.NavigationActions
import com.bririro.core.navigation.NavigationOptions
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.feature.settings.presentation.SettingsScreen

/**
 * Base route; the argument is appended below in query form, and because it is declared nullable a
 * plain "settings" navigation delivers null for it.
 */
const val SETTINGS_ROUTE: String = "settings"
private const val BACKUP_IMPORT_URI_ARG = "backupImportUri"

/**
 * Registers the settings destination; a backup file handed to the app arrives as its
 * backupImportUri argument.
 */
fun NavGraphBuilder.registerSettingsGraph(
    actions: NavigationActions,
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    backupFiles: AppSettingsBackupFileAdapter
) {
    // The pattern expands to "settings?backupImportUri={backupImportUri}", so a URI handed to the
    // app arrives as that query value.
    composable(
        "$SETTINGS_ROUTE?$BACKUP_IMPORT_URI_ARG={$BACKUP_IMPORT_URI_ARG}",
        arguments = listOf(navArgument(BACKUP_IMPORT_URI_ARG) { type = NavType.StringType; nullable = true })
    ) { entry ->
        val activity = LocalContext.current
        // Keyed on the context, so the host is rebuilt only when a different activity hosts the
        // screen and is reused across recompositions otherwise.
        val platformHost = remember(activity) {
            // Turns the host's playback request into a player navigation request; the recording's
            // internalId becomes the player's channelId.
            backupFiles.platformHost(activity) { request ->
                actions.openPlayer(
                    PlayerNavigationRequest(
                        streamUrl = request.url,
                        title = request.title,
                        channelId = request.internalId,
                        providerId = request.providerId,
                        contentType = request.contentType
                    )
                )
            }
        }
        // Both provider callbacks navigate with launchSingleTop, so repeated taps don't stack
        // setup screens; edit also passes the provider's id.
        SettingsScreen(
            backupImportUri = entry.arguments?.getString(BACKUP_IMPORT_URI_ARG),
            scaffold = scaffold,
            onAddProvider = { actions.navigate(AppDestination.ProviderSetup(), NavigationOptions(launchSingleTop = true)) },
            onEditProvider = { provider ->
                actions.navigate(AppDestination.ProviderSetup(providerId = provider.id), NavigationOptions(launchSingleTop = true))
            },
            platformHost = platformHost
        )
    }
}
