/*
 * A navigation request as a value: move to a destination with options, or open the player.
 */
package com.bririro.core.navigation

sealed interface NavigationCommand {
    data class Navigate(
        val destination: AppDestination,
        val options: NavigationOptions = NavigationOptions()
    ) : NavigationCommand

    data class OpenPlayer(val request: PlayerNavigationRequest) : NavigationCommand
}
