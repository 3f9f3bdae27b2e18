/*
 * Fixed route strings for the system destinations, and a list of all three in declaration order.
 */
package com.bririro.feature.system.navigation

object SystemRoutePatterns {
    const val WELCOME: String = "welcome"
    const val DOWNLOADS: String = "downloads"
    const val PLUGINS: String = "plugins"
}

fun systemGraphRoutes(): List<String> = listOf(
    SystemRoutePatterns.WELCOME,
    SystemRoutePatterns.DOWNLOADS,
    SystemRoutePatterns.PLUGINS
)
