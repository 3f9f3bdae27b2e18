package com.bririro.core.navigation

/**
 * Screens the app can navigate to. Objects have no arguments; the classes carry the arguments
 * their screen opens with, and null means the screen's default.
 */
sealed interface AppDestination {
    data object Welcome : AppDestination
    data object Home : AppDestination
    data object Epg : AppDestination
    data object MultiView : AppDestination
    data object Movies : AppDestination
    data object Series : AppDestination
    data object Vod : AppDestination
    data object Downloads : AppDestination
    data object Plugins : AppDestination
    data object Favorites : AppDestination

    data class LiveTv(val categoryId: Long? = null) : AppDestination

    data class Search(val query: String? = null) : AppDestination

    data class SeriesDetail(val seriesId: Long) : AppDestination

    /**
     * importUri is an M3U playlist handed to the app from outside, prefilled into the setup form;
     * providerId is a stored provider to edit.
     */
    data class ProviderSetup(val importUri: String? = null, val providerId: Long? = null) : AppDestination

    /**
     * backupImportUri is a backup file handed to the app from outside, offered for restore.
     */
    data class Settings(val backupImportUri: String? = null) : AppDestination
}
