/*
 * Renders one dashboard shelf per call by mapping the shelf type at a given position to the
 * matching row composable. DashboardShelfItem holds the ordered shelf list, the shared
 * DashboardUiState and the callbacks, so each branch only chooses which slice of state to show and
 * which callbacks to wire up. The lazy list calls Render once per index, and each row's clicks go
 * back out through the injected callbacks. Live-status values such as nowMs and the recording and
 * scheduled channel sets are passed in as State, so reading them during composition keeps each
 * shelf current.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.PlaybackHistory
import com.bririro.feature.catalog.presentation.components.MovieCard
import com.bririro.feature.catalog.presentation.components.SeriesCard
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.bririro.domain.model.AppHomeDashboardShelf
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.R
import com.bririro.feature.catalog.presentation.components.CategoryRow
import com.bririro.feature.catalog.presentation.components.ContinueWatchingRow

/**
 * Holds no state of its own: every field is either the fixed shelf order, a State read during
 * composition, or a callback passed through unchanged. It must be rebuilt with a new items list to
 * reorder or add shelves.
 */
internal class DashboardShelfItem(
    private val items: List<AppHomeDashboardShelf>,
    private val onDestinationRequested: (AppHomeDestination) -> Unit,
    private val onFavoriteChannelClick: (Channel, List<Channel>) -> Unit,
    private val uiState: State<DashboardUiState>,
    private val onContinueWatchingItemClick: (ContinueWatchingItem) -> Unit,
    private val onMovieClick: (Movie) -> Unit,
    private val onSeriesClick: (Series) -> Unit,
    private val onPlaybackHistoryClick: (PlaybackHistory) -> Unit,
    private val onRecentChannelClick: (Channel, List<Channel>) -> Unit,
    private val nowMs: State<Long>,
    private val recordingChannelIds: State<Set<Long>>,
    private val scheduledChannelIds: State<Set<Long>>,
    private val onLiveCategoryClick: (Long) -> Unit,
    private val onMovieCategoryBrowse: (String) -> Unit,
    private val onSeriesCategoryBrowse: (String) -> Unit,
    private val onLiveShortcutClick: (DashboardLiveShortcut) -> Unit
) {
    /**
     * Runs as an extension on LazyItemScope so that it can be called from a lazy list item block.
     * The index must lie within items, or the list lookup throws IndexOutOfBoundsException.
     */
    @Composable
    fun LazyItemScope.Render(index: Int) {
        // Reading uiState.value here and in the branches below subscribes this item to
        // recomposition whenever the dashboard state changes.
        when (items[index]) {
            // The category click lambda passes only the category's id to onLiveCategoryClick, so
            // the caller never receives the category object.
            AppHomeDashboardShelf.LIVE_SHORTCUTS ->
                DashboardShortcutRow(
                    title = stringResource(R.string.dashboard_live_shortcuts),
                    subtitle = stringResource(R.string.dashboard_live_shortcuts_subtitle),
                    items = uiState.value.liveShortcuts,
                    onClick = onLiveShortcutClick,
                    categories = uiState.value.liveCategories,
                    favoriteCategoryIds = uiState.value.favoriteLiveCategoryIds,
                    onCategoryClick = { onLiveCategoryClick(it.id) }
                )
            // The lambda reads uiState.value.favoriteChannels when the click happens, not when the
            // row is composed, so the caller gets the list as it stands at click time. For
            // example, if a channel was removed after composition, it is not in the list that is
            // passed along.
            AppHomeDashboardShelf.FAVORITE_CHANNELS ->
                FavoriteChannelsRow(
                    title = stringResource(R.string.dashboard_favorite_channels),
                    channels = uiState.value.favoriteChannels,
                    onBrowseAll = { onDestinationRequested(AppHomeDestination.Favorites) },
                    onChannelClick = { channel ->
                        onFavoriteChannelClick(channel, uiState.value.favoriteChannels)
                    }
                )
            // Each card reads nowMs.value and checks membership in the recording and scheduled
            // sets during composition, so a change to the clock or to either set recomposes these
            // cards. A channel whose id is in both sets gets both flags set to true.
            AppHomeDashboardShelf.RECENT_CHANNELS ->
                CategoryRow(
                    title = stringResource(R.string.dashboard_recent_channels),
                    items = uiState.value.recentChannels,
                    onBrowseAll = { onDestinationRequested(AppHomeDestination.LiveTv) },
                    selectedItemKey = { it.id }
                ) { channel ->
                    RecentChannelItem(
                        channel = channel,
                        nowMs = nowMs.value,
                        isRecording = channel.id in recordingChannelIds.value,
                        isScheduled = channel.id in scheduledChannelIds.value,
                        onClick = { onRecentChannelClick(channel, uiState.value.recentChannels) }
                    )
                }
            // Passes no title, unlike the movie and series continue-watching shelves below, and
            // forwards onContinueWatchingItemClick unchanged.
            AppHomeDashboardShelf.CONTINUE_WATCHING ->
                ContinueWatchingRow(
                    items = uiState.value.continueWatching,
                    onItemClick = onContinueWatchingItemClick
                )
            // The movie and series click handlers are passed as the category click callbacks, and
            // the two browse callbacks receive a String category key from the section.
            AppHomeDashboardShelf.PINNED_CATEGORIES ->
                PinnedCategoriesSection(
                    movieCategories = uiState.value.pinnedMovieCategories,
                    seriesCategories = uiState.value.pinnedSeriesCategories,
                    onMovieCategoryClick = onMovieClick,
                    onSeriesCategoryClick = onSeriesClick,
                    onMovieCategoryBrowse = onMovieCategoryBrowse,
                    onSeriesCategoryBrowse = onSeriesCategoryBrowse
                )
            // The id is used as the row's item key. Browse-all goes to Movies, while the favorite
            // shelves below go to Favorites.
            AppHomeDashboardShelf.RECENT_MOVIES ->
                CategoryRow(
                    title = stringResource(R.string.dashboard_recent_movies),
                    items = uiState.value.recentMovies,
                    onBrowseAll = { onDestinationRequested(AppHomeDestination.Movies) },
                    selectedItemKey = { it.id }
                ) { movie ->
                    MovieCard(
                        movie = movie,
                        onClick = { onMovieClick(movie) }
                    )
                }
            // Same layout as the recent movies row, but it uses SeriesCard and goes to the Series
            // destination.
            AppHomeDashboardShelf.RECENT_SERIES ->
                CategoryRow(
                    title = stringResource(R.string.dashboard_recent_series),
                    items = uiState.value.recentSeries,
                    onBrowseAll = { onDestinationRequested(AppHomeDestination.Series) },
                    selectedItemKey = { it.id }
                ) { series ->
                    SeriesCard(
                        series = series,
                        onClick = { onSeriesClick(series) }
                    )
                }
            // Both favorite shelves browse to Favorites rather than to the Movies or Series
            // screens.
            AppHomeDashboardShelf.FAVORITE_MOVIES ->
                CategoryRow(
                    title = stringResource(R.string.dashboard_favorite_movies),
                    items = uiState.value.favoriteMovies,
                    onBrowseAll = { onDestinationRequested(AppHomeDestination.Favorites) },
                    selectedItemKey = { it.id }
                ) { movie ->
                    MovieCard(
                        movie = movie,
                        onClick = { onMovieClick(movie) }
                    )
                }
            // Same layout as the favorite movies row, but it takes items from favoriteSeries and
            // uses SeriesCard.
            AppHomeDashboardShelf.FAVORITE_SERIES ->
                CategoryRow(
                    title = stringResource(R.string.dashboard_favorite_series),
                    items = uiState.value.favoriteSeries,
                    onBrowseAll = { onDestinationRequested(AppHomeDestination.Favorites) },
                    selectedItemKey = { it.id }
                ) { series ->
                    SeriesCard(
                        series = series,
                        onClick = { onSeriesClick(series) }
                    )
                }
            // The watchlist shelves take their items from the traktWatchlist fields of the state
            // but open the general Movies or Series screen on browse-all.
            AppHomeDashboardShelf.TRAKT_WATCHLIST_MOVIES ->
                CategoryRow(
                    title = stringResource(R.string.dashboard_trakt_watchlist_movies),
                    items = uiState.value.traktWatchlistMovies,
                    onBrowseAll = { onDestinationRequested(AppHomeDestination.Movies) },
                    selectedItemKey = { it.id }
                ) { movie ->
                    MovieCard(
                        movie = movie,
                        onClick = { onMovieClick(movie) }
                    )
                }
            // Uses the same pattern as the watchlist movies row, with series items and the Series
            // destination.
            AppHomeDashboardShelf.TRAKT_WATCHLIST_SERIES ->
                CategoryRow(
                    title = stringResource(R.string.dashboard_trakt_watchlist_series),
                    items = uiState.value.traktWatchlistSeries,
                    onBrowseAll = { onDestinationRequested(AppHomeDestination.Series) },
                    selectedItemKey = { it.id }
                ) { series ->
                    SeriesCard(
                        series = series,
                        onClick = { onSeriesClick(series) }
                    )
                }
            // This is the one shelf that uses onPlaybackHistoryClick, because its items are
            // PlaybackHistory entries and not ContinueWatchingItem values.
            AppHomeDashboardShelf.CONTINUE_WATCHING_MOVIES ->
                ContinueWatchingRow(
                    title = stringResource(R.string.dashboard_continue_watching_movies),
                    items = uiState.value.continueWatchingMovies,
                    onItemClick = onPlaybackHistoryClick
                )
            // Takes items from continueWatchingSeriesItems and routes clicks through the same
            // callback as the untitled continue-watching shelf.
            AppHomeDashboardShelf.CONTINUE_WATCHING_SERIES ->
                ContinueWatchingRow(
                    title = stringResource(R.string.dashboard_continue_watching_series),
                    items = uiState.value.continueWatchingSeriesItems,
                    onItemClick = onContinueWatchingItemClick
                )
            // Shows topRatedMovies with MovieCard, and browse-all goes to Movies.
            AppHomeDashboardShelf.TOP_RATED_MOVIES ->
                CategoryRow(
                    title = stringResource(R.string.dashboard_top_rated_movies),
                    items = uiState.value.topRatedMovies,
                    onBrowseAll = { onDestinationRequested(AppHomeDestination.Movies) },
                    selectedItemKey = { it.id }
                ) { movie ->
                    MovieCard(
                        movie = movie,
                        onClick = { onMovieClick(movie) }
                    )
                }
            // Same pattern as the top-rated row, taking items from recommendedMovies.
            AppHomeDashboardShelf.RECOMMENDED_MOVIES ->
                CategoryRow(
                    title = stringResource(R.string.dashboard_recommended_movies),
                    items = uiState.value.recommendedMovies,
                    onBrowseAll = { onDestinationRequested(AppHomeDestination.Movies) },
                    selectedItemKey = { it.id }
                ) { movie ->
                    MovieCard(
                        movie = movie,
                        onClick = { onMovieClick(movie) }
                    )
                }
        }
    }
}
