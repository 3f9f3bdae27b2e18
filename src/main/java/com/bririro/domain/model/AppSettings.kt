package com.bririro.domain.model

/**
 * Preferences hold storageValue, not the constant name; unknown or missing values read as
 * CLASSIC_BLUE.
 */
enum class AppTheme(val storageValue: String) {
    CLASSIC_BLUE("classic_blue"),
    LIGHT("light"),
    M3_PURPLE("m3_purple");

    companion object {
        fun fromStorage(value: String?): AppTheme = entries.firstOrNull { it.storageValue == value } ?: CLASSIC_BLUE
    }
}

/**
 * SYSTEM follows the device's 12/24-hour setting.
 */
enum class AppTimeFormat(val storageValue: String) {
    SYSTEM("system"),
    HOUR_12("12h"),
    HOUR_24("24h");

    companion object {
        fun fromStorage(value: String?): AppTimeFormat = entries.firstOrNull { it.storageValue == value } ?: SYSTEM
    }
}

/**
 * The screens the top navigation can show, in their default order. SEARCH has no landing
 * counterpart, and SETTINGS cannot be removed, so the settings stay reachable.
 */
enum class AppTopLevelDestination(val storageValue: String) {
    HOME("home"),
    LIVE_TV("live_tv"),
    MOVIES("movies"),
    SERIES("series"),
    DOWNLOADS("downloads"),
    GUIDE("guide"),
    SEARCH("search"),
    PLUGINS("plugins"),
    SETTINGS("settings");

    companion object {
        /**
         * Drops repeats (the first occurrence keeps its place) and appends SETTINGS when it is
         * missing.
         */
        fun normalizeForStorage(destinations: List<AppTopLevelDestination>): List<AppTopLevelDestination> {
            val distinct = destinations.distinct()
            return if (SETTINGS in distinct) distinct else distinct + SETTINGS
        }

        /**
         * Keeps current while its screen is still among destinations. Otherwise it becomes the
         * first destination that can be a landing screen, or SETTINGS.
         */
        fun resolveLandingDestination(
            current: AppLandingDestination,
            destinations: List<AppTopLevelDestination>
        ): AppLandingDestination {
            if (current.topLevelDestination in destinations) return current
            return destinations.firstNotNullOfOrNull { destination ->
                AppLandingDestination.entries.firstOrNull { it.topLevelDestination == destination }
            } ?: AppLandingDestination.SETTINGS
        }
    }
}

/**
 * The screen the app opens on. The three live choices all open live TV: on its default category,
 * on the first favourite channel, or on the channel watched last.
 */
enum class AppLandingDestination(
    val storageValue: String,
    val topLevelDestination: AppTopLevelDestination
) {
    HOME("home", AppTopLevelDestination.HOME),
    LIVE_TV("live_tv", AppTopLevelDestination.LIVE_TV),
    FIRST_FAVORITE_LIVE("first_favorite_live", AppTopLevelDestination.LIVE_TV),
    LAST_WATCHED_LIVE("last_watched_live", AppTopLevelDestination.LIVE_TV),
    MOVIES("movies", AppTopLevelDestination.MOVIES),
    SERIES("series", AppTopLevelDestination.SERIES),
    GUIDE("guide", AppTopLevelDestination.GUIDE),
    DOWNLOADS("downloads", AppTopLevelDestination.DOWNLOADS),
    PLUGINS("plugins", AppTopLevelDestination.PLUGINS),
    SETTINGS("settings", AppTopLevelDestination.SETTINGS);

    companion object {
        fun fromStorage(value: String?): AppLandingDestination = entries.firstOrNull { it.storageValue == value } ?: HOME
    }
}

/**
 * The home dashboard's shelves, in catalog order.
 */
enum class AppHomeDashboardShelf {
    LIVE_SHORTCUTS,
    FAVORITE_CHANNELS,
    RECENT_CHANNELS,
    CONTINUE_WATCHING,
    PINNED_CATEGORIES,
    RECENT_MOVIES,
    RECENT_SERIES,
    FAVORITE_MOVIES,
    FAVORITE_SERIES,
    TRAKT_WATCHLIST_MOVIES,
    TRAKT_WATCHLIST_SERIES,
    CONTINUE_WATCHING_MOVIES,
    CONTINUE_WATCHING_SERIES,
    TOP_RATED_MOVIES,
    RECOMMENDED_MOVIES;

    companion object {
        /**
         * Every shelf, in the order the customization dialog lists the ones not shown.
         */
        val CatalogOrder: List<AppHomeDashboardShelf> = entries.toList()

        /**
         * Shown until the user chooses: the general shelves. The Trakt shelves, the per-type
         * continue-watching shelves and the recommendation shelves are opt-in.
         */
        val DefaultOrder: List<AppHomeDashboardShelf> = listOf(
            LIVE_SHORTCUTS,
            FAVORITE_CHANNELS,
            RECENT_CHANNELS,
            CONTINUE_WATCHING,
            PINNED_CATEGORIES,
            RECENT_MOVIES,
            RECENT_SERIES,
            FAVORITE_MOVIES,
            FAVORITE_SERIES
        )

        /**
         * Drops repeats; the first occurrence keeps its place.
         */
        fun normalizeForStorage(shelves: List<AppHomeDashboardShelf>): List<AppHomeDashboardShelf> = shelves.distinct()
    }
}
