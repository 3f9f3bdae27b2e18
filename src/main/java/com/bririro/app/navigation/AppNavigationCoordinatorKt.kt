/*
 * Translates requests that arrive from outside the navigation graph into commands for the
 * navigator to carry out.
 */
package com.bririro.app.navigation

import com.bririro.core.navigation.AppDestination
import com.bririro.core.navigation.ExternalNavigationRequest
import com.bririro.core.navigation.NavigationCommand
import com.bririro.core.navigation.NavigationOptions

/**
 * A player request becomes OpenPlayer with its request passed along unchanged, and every other
 * case becomes Navigate with NavigationOptions(true). The two import cases put their URI into a
 * screen argument: M3U imports go to ProviderSetup and backup imports go to Settings. The when is
 * exhaustive, so a new request subtype will not compile until it is handled here.
 */
internal fun ExternalNavigationRequest.toNavigationCommand(): NavigationCommand = when (this) {
    is ExternalNavigationRequest.Search -> NavigationCommand.Navigate(
        destination = AppDestination.Search(query),
        options = NavigationOptions(true)
    )
    is ExternalNavigationRequest.Player -> NavigationCommand.OpenPlayer(request)
    is ExternalNavigationRequest.Destination -> NavigationCommand.Navigate(
        destination = destination,
        options = NavigationOptions(true)
    )
    is ExternalNavigationRequest.ImportM3u -> NavigationCommand.Navigate(
        destination = AppDestination.ProviderSetup(importUri = uri),
        options = NavigationOptions(true)
    )
    is ExternalNavigationRequest.ImportBackup -> NavigationCommand.Navigate(
        destination = AppDestination.Settings(backupImportUri = uri),
        options = NavigationOptions(true)
    )
}
