package com.bririro.app.navigation

import android.net.Uri
import com.bririro.core.navigation.AppDestination

/**
 * Turns destinations into the app's navigation routes and back. A route is the destination's
 * base name; arguments follow as query parameters ("live_tv?categoryId=5"), and a null argument
 * is left out, so the screen opens with its default. Series detail carries its id as a path
 * segment ("series_detail/42").
 */
object AppRouteCodec {
    const val WELCOME = "welcome"
    const val HOME = "home"
    const val LIVE_TV = "live_tv"
    const val MOVIES = "movies"
    const val SERIES = "series"
    const val VOD = "vod"
    const val EPG = "epg"
    const val SEARCH = "search"
    const val DOWNLOADS = "downloads"
    const val PLUGINS = "plugins"
    const val FAVORITES = "favorites"
    const val SETTINGS = "settings"
    const val MULTI_VIEW = "multi_view"
    const val PROVIDER_SETUP = "provider_setup"
    const val SERIES_DETAIL = "series_detail"

    const val CATEGORY_ID_ARG = "categoryId"
    const val QUERY_ARG = "query"
    const val BACKUP_IMPORT_URI_ARG = "backupImportUri"
    const val IMPORT_URI_ARG = "importUri"
    const val PROVIDER_ID_ARG = "providerId"
    const val SERIES_ID_ARG = "seriesId"

    fun encode(destination: AppDestination): String = when (destination) {
        AppDestination.Welcome -> WELCOME
        AppDestination.Home -> HOME
        AppDestination.Movies -> MOVIES
        AppDestination.Series -> SERIES
        AppDestination.Vod -> VOD
        AppDestination.Epg -> EPG
        AppDestination.Downloads -> DOWNLOADS
        AppDestination.Plugins -> PLUGINS
        AppDestination.Favorites -> FAVORITES
        AppDestination.MultiView -> MULTI_VIEW
        is AppDestination.LiveTv -> withArgument(LIVE_TV, CATEGORY_ID_ARG, destination.categoryId?.toString())
        is AppDestination.Search -> withArgument(SEARCH, QUERY_ARG, destination.query)
        is AppDestination.Settings -> withArgument(SETTINGS, BACKUP_IMPORT_URI_ARG, destination.backupImportUri)
        is AppDestination.ProviderSetup -> destination.providerId?.let { "$PROVIDER_SETUP?$PROVIDER_ID_ARG=$it" }
            ?: withArgument(PROVIDER_SETUP, IMPORT_URI_ARG, destination.importUri)
        is AppDestination.SeriesDetail -> "$SERIES_DETAIL/${destination.seriesId}"
    }

    /**
     * Null for a route of no known destination. An argument that does not parse counts as absent,
     * except the series id, without which there is no destination.
     */
    fun decode(route: String): AppDestination? {
        val path = route.substringBefore('?')
        val arguments = route.substringAfter('?', "")
            .split('&')
            .filter { it.isNotEmpty() }
            .associate { pair -> Uri.decode(pair.substringBefore('=')) to Uri.decode(pair.substringAfter('=', "")) }
        return when (path) {
            WELCOME -> AppDestination.Welcome
            HOME -> AppDestination.Home
            MOVIES -> AppDestination.Movies
            SERIES -> AppDestination.Series
            VOD -> AppDestination.Vod
            EPG -> AppDestination.Epg
            DOWNLOADS -> AppDestination.Downloads
            PLUGINS -> AppDestination.Plugins
            FAVORITES -> AppDestination.Favorites
            MULTI_VIEW -> AppDestination.MultiView
            LIVE_TV -> AppDestination.LiveTv(arguments[CATEGORY_ID_ARG]?.toLongOrNull())
            SEARCH -> AppDestination.Search(arguments[QUERY_ARG])
            SETTINGS -> AppDestination.Settings(arguments[BACKUP_IMPORT_URI_ARG])
            PROVIDER_SETUP -> AppDestination.ProviderSetup(arguments[IMPORT_URI_ARG], arguments[PROVIDER_ID_ARG]?.toLongOrNull())
            else -> if (path.startsWith("$SERIES_DETAIL/")) {
                path.substringAfter('/').toLongOrNull()?.let(AppDestination::SeriesDetail)
            } else {
                null
            }
        }
    }

    /**
     * The route without its arguments, as the NavHost registers it: "live_tv?categoryId=5" gives
     * "live_tv", "series_detail/42" gives "series_detail".
     */
    fun baseRoute(route: String): String = route.substringBefore('?').substringBefore('/')

    private fun withArgument(base: String, name: String, value: String?): String =
        if (value == null) base else "$base?$name=${Uri.encode(value)}"
}
