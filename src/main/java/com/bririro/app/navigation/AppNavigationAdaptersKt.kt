/*
 * Maps the two destination enums onto plain string routes, so the configured landing screen and
 * the top-level navigation items resolve to the same route names.
 */
package com.bririro.app.navigation

import com.bririro.domain.model.AppLandingDestination
import com.bririro.domain.model.AppTopLevelDestination

internal fun AppLandingDestination.toAppRoute(): String = when (this) {
    AppLandingDestination.HOME -> "home"
    // Three landing choices share the live TV route, so the route string does not tell a favorite
    // channel or a last-watched channel apart from plain live TV.
    AppLandingDestination.LIVE_TV,
    AppLandingDestination.FIRST_FAVORITE_LIVE,
    AppLandingDestination.LAST_WATCHED_LIVE -> "live_tv"
    AppLandingDestination.MOVIES -> "movies"
    AppLandingDestination.SERIES -> "series"
    AppLandingDestination.GUIDE -> "epg"
    AppLandingDestination.DOWNLOADS -> "downloads"
    AppLandingDestination.PLUGINS -> "plugins"
    AppLandingDestination.SETTINGS -> "settings"
}

/**
 * Unlike the landing mapping, this one includes SEARCH, and both mappings must keep the same
 * strings for shared screens: GUIDE becomes "epg" in each.
 */
internal fun AppTopLevelDestination.toAppRoute(): String = when (this) {
    AppTopLevelDestination.HOME -> "home"
    AppTopLevelDestination.LIVE_TV -> "live_tv"
    AppTopLevelDestination.MOVIES -> "movies"
    AppTopLevelDestination.SERIES -> "series"
    AppTopLevelDestination.DOWNLOADS -> "downloads"
    AppTopLevelDestination.GUIDE -> "epg"
    AppTopLevelDestination.SEARCH -> "search"
    AppTopLevelDestination.PLUGINS -> "plugins"
    AppTopLevelDestination.SETTINGS -> "settings"
}
