package com.bririro.feature.catalog.presentation.vod

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.trakt.TraktDiscovery
import com.bririro.domain.trakt.TraktDiscoveryCategory
import com.bririro.domain.trakt.TraktDiscoveryState
import com.bririro.domain.trakt.TraktWatchlistState
import com.bririro.domain.trakt.TraktWatchlistType
import com.bririro.feature.catalog.R
import com.bririro.feature.catalog.presentation.components.SavedCategoryShortcut

/**
 * The keys of the Trakt lists that the movie and series catalogs offer a connected account as
 * categories: its watchlist, and what is trending and popular on Trakt.
 */
object TraktCategoryKeys {
    const val WATCHLIST_MOVIES = "__trakt_watchlist_movies__"
    const val TRENDING_MOVIES = "__trakt_trending_movies__"
    const val POPULAR_MOVIES = "__trakt_popular_movies__"
    const val WATCHLIST_SERIES = "__trakt_watchlist_series__"
    const val TRENDING_SERIES = "__trakt_trending_series__"
    const val POPULAR_SERIES = "__trakt_popular_series__"
}

/** The TMDB ids a Trakt category lists, in Trakt's order; null for a key that names no Trakt category. */
fun traktCategoryTmdbIds(key: String?, watchlist: TraktWatchlistState?, discovery: TraktDiscoveryState?): List<Long>? {
    fun watchlisted(type: TraktWatchlistType) = watchlist?.items.orEmpty().filter { it.type == type }.mapNotNull { it.tmdbId }
    fun discovered(category: TraktDiscoveryCategory) = discovery?.items(category).orEmpty()
    return when (key) {
        TraktCategoryKeys.WATCHLIST_MOVIES -> watchlisted(TraktWatchlistType.MOVIE)
        TraktCategoryKeys.TRENDING_MOVIES -> discovered(VodBrowseDefaults.TRAKT_TRENDING_MOVIES)
        TraktCategoryKeys.POPULAR_MOVIES -> discovered(VodBrowseDefaults.TRAKT_POPULAR_MOVIES)
        TraktCategoryKeys.WATCHLIST_SERIES -> watchlisted(TraktWatchlistType.SHOW)
        TraktCategoryKeys.TRENDING_SERIES -> discovered(VodBrowseDefaults.TRAKT_TRENDING_SERIES)
        TraktCategoryKeys.POPULAR_SERIES -> discovered(VodBrowseDefaults.TRAKT_POPULAR_SERIES)
        else -> null
    }
}

/** Loads the trending and popular lists that the catalogs show as categories. */
suspend fun TraktDiscovery.refreshCatalogCategories(categories: List<TraktDiscoveryCategory>) {
    categories.forEach { refresh(it) }
}

/** The name of a Trakt category, or null for any other key. */
@Composable
fun traktCategoryName(key: String?): String? = when (key) {
    TraktCategoryKeys.WATCHLIST_MOVIES, TraktCategoryKeys.WATCHLIST_SERIES -> stringResource(R.string.trakt_category_watchlist)
    TraktCategoryKeys.TRENDING_MOVIES, TraktCategoryKeys.TRENDING_SERIES -> stringResource(R.string.trakt_category_trending)
    TraktCategoryKeys.POPULAR_MOVIES, TraktCategoryKeys.POPULAR_SERIES -> stringResource(R.string.trakt_category_popular)
    else -> null
}

/** A button per Trakt category with the number of its titles. */
@Composable
fun TraktCategoryButtons(categories: List<SavedCategoryShortcut>, onSelect: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        categories.forEach { (key, count) ->
            TvButton(onClick = { onSelect(key) }) { Text(text = "${traktCategoryName(key)} ($count)") }
        }
    }
}
