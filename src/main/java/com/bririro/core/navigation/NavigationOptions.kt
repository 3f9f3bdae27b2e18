package com.bririro.core.navigation

/**
 * launchSingleTop reuses the destination when it is already on top of the back stack. With
 * popUpTo set, entries above it are popped first, and inclusive pops popUpTo itself as well.
 */
data class NavigationOptions(
    val launchSingleTop: Boolean = false,
    val popUpTo: AppDestination? = null,
    val inclusive: Boolean = false
)
