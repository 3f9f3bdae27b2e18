package com.bririro.core.navigation

/**
 * What feature graphs may ask of the app's navigation without holding the nav controller.
 */
interface NavigationActions {
    fun navigate(destination: AppDestination, options: NavigationOptions = NavigationOptions())

    fun openPlayer(request: PlayerNavigationRequest)
}
