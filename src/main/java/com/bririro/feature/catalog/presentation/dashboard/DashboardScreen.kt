/*
 * Lays out the home dashboard inside the caller's scaffold and supplies the composables its
 * shelves are built from. DashboardScreen collects the view model's state, the recording and
 * scheduled channel ids and a shared clock, and bundles them with the navigation callbacks in one
 * shelf renderer. It then draws a lazy column: an update notice when one is waiting, the stats
 * row, and one entry per visible shelf. The smaller composables below each draw a single row or
 * card and report clicks back through their callbacks.
 */
package com.bririro.feature.catalog.presentation.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.navigation.AppDestination
import com.bririro.core.ui.components.TvEmptyState
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Movie
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.R
import com.bririro.feature.settings.R as SettingsR
import com.bririro.feature.catalog.presentation.components.CatalogChannelProgressTicker
import com.bririro.feature.catalog.presentation.components.CategoryRow
import com.bririro.feature.catalog.presentation.components.ChannelCard
import com.bririro.feature.catalog.presentation.components.MovieCard
import com.bririro.feature.catalog.presentation.components.SeriesCard

/**
 * The home dashboard: the library stats, then the visible shelves in the user's order. A channel
 * plays with its shelf as the zapping list; continue-watching entries resume through
 * onPlaybackHistoryClick.
 */
@Composable
fun DashboardScreen(
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    onDestinationRequested: (AppDestination) -> Unit,
    onChannelClick: (Channel, List<Channel>) -> Unit,
    onPlaybackHistoryClick: (PlaybackHistory) -> Unit,
    onMovieClick: (Movie) -> Unit = { onDestinationRequested(AppDestination.Movies) },
    onMovieCategoryBrowse: (String) -> Unit = { onDestinationRequested(AppDestination.Movies) },
    onSeriesCategoryBrowse: (String) -> Unit = { onDestinationRequested(AppDestination.Series) },
    viewModel: DashboardViewModel = hiltViewModel()
) {
    // The flows are collected only while the lifecycle is at least started. The State holders
    // themselves, not their current values, are handed on to the shelf renderer.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val recordingChannelIds = viewModel.recordingChannelIds.collectAsStateWithLifecycle()
    val scheduledChannelIds = viewModel.scheduledChannelIds.collectAsStateWithLifecycle()
    // A clock shared across the catalog; channel cards take its value as nowMs.
    val nowMs = CatalogChannelProgressTicker.nowMs.collectAsStateWithLifecycle()
    // Maps the home screen's own destinations onto app destinations; Live TV opens without a
    // category here.
    val onHomeDestination: (AppHomeDestination) -> Unit = { destination ->
        onDestinationRequested(
            when (destination) {
                AppHomeDestination.Favorites -> AppDestination.Favorites
                AppHomeDestination.LiveTv -> AppDestination.LiveTv()
                AppHomeDestination.Movies -> AppDestination.Movies
                AppHomeDestination.Series -> AppDestination.Series
            }
        )
    }
    // Read once per recomposition; the same list drives both the item count and the keys below.
    val shelves = uiState.value.visibleShelves
    // Series open their detail screen by id, and continue-watching items hand their history entry
    // to onPlaybackHistoryClick. Favourite and recent channels both go to onChannelClick, and a
    // live category opens Live TV on that category id.
    val shelfItem = DashboardShelfItem(
        items = shelves,
        onDestinationRequested = onHomeDestination,
        onFavoriteChannelClick = onChannelClick,
        uiState = uiState,
        onContinueWatchingItemClick = { item -> onPlaybackHistoryClick(item.history) },
        onMovieClick = onMovieClick,
        onSeriesClick = { series -> onDestinationRequested(AppDestination.SeriesDetail(series.id)) },
        onPlaybackHistoryClick = onPlaybackHistoryClick,
        onRecentChannelClick = onChannelClick,
        nowMs = nowMs,
        recordingChannelIds = recordingChannelIds,
        scheduledChannelIds = scheduledChannelIds,
        onLiveCategoryClick = { categoryId -> onDestinationRequested(AppDestination.LiveTv(categoryId)) },
        onMovieCategoryBrowse = onMovieCategoryBrowse,
        onSeriesCategoryBrowse = onSeriesCategoryBrowse,
        // A shortcut opens Live TV on its category: favourites, recents, the last group or a saved group.
        onLiveShortcutClick = remember(onDestinationRequested) { LiveShortcutNavigation(onDestinationRequested) }
    )
    // Only the labels of the stats are shown; an empty list hides the stats row further down.
    val stats = uiState.value.stats.map { it.label }
    scaffold(
        AppDestination.Home,
        stringResource(R.string.nav_home),
        uiState.value.providerName.orEmpty(),
        rememberIsTelevisionDevice(),
        true
    ) {
        // The no-provider message waits until loading has finished, so a provider name still on
        // its way does not flash the empty state.
        if (uiState.value.providerName == null && !uiState.value.isLoading) {
            TvEmptyState(
                title = stringResource(R.string.search_no_provider_title),
                subtitle = stringResource(R.string.search_no_provider_subtitle)
            )
            // Leaves the content lambda here, so neither the update notice nor the shelves are
            // drawn without a provider.
            return@scaffold
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The update row comes first and exists only while the view model has a notice.
            uiState.value.updateNotice?.let { notice ->
                item(key = "update") {
                    androidx.compose.foundation.layout.Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        Text(
                            text = stringResource(SettingsR.string.settings_update_status_ready_to_install, notice.latestVersionName),
                            color = AppColors.textPrimary,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // remember(viewModel) keeps one action object for as long as the view
                        // model stays the same, rather than making a new one on each
                        // recomposition.
                        TvButton(onClick = remember(viewModel) { InstallDownloadedUpdateAction(viewModel) }) {
                            Text(text = stringResource(SettingsR.string.settings_update_install_action))
                        }
                    }
                }
            }
            if (stats.isNotEmpty()) {
                item(key = "stats") {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(stats.size) { index -> DashboardStatRowItem(stats).invoke(this, index) }
                    }
                }
            }
            // Shelves are keyed by name, so names must be unique and must not be "update" or
            // "stats", which the lazy column already uses as keys.
            items(shelves.size, key = { shelves[it].name }) { index ->
                with(shelfItem) { Render(index) }
            }
        }
    }
}

/**
 * One shortcut shelf: a title and subtitle, a row of shortcut cards and a row of category buttons,
 * with every click passed to the caller.
 */
@Composable
internal fun DashboardShortcutRow(
    title: String,
    subtitle: String,
    items: List<DashboardLiveShortcut>,
    onClick: (DashboardLiveShortcut) -> Unit,
    categories: List<Category>,
    favoriteCategoryIds: Set<Long>,
    onCategoryClick: (Category) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = title, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium)
        Text(text = subtitle, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(items.size) { index -> ShortcutItemContent(items, onClick).invoke(this, index) }
        }
        // The live source's categories, its favourite categories first.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Category ids are the keys and must be unique; the row keeps the order of categories
            // as given.
            items(categories, key = { it.id }) { category ->
                TvButton(onClick = { onCategoryClick(category) }) {
                    // A favourite category gets a star before its name, matched by id against
                    // favoriteCategoryIds.
                    Text(text = (if (category.id in favoriteCategoryIds) "★ " else "") + category.name)
                }
            }
        }
    }
}

/**
 * Labels the card by shortcut type: three types use fixed strings and only CUSTOM_GROUP shows its
 * own title. The when is an expression, so a new type needs a branch here.
 */
@Composable
internal fun DashboardShortcutCard(shortcut: DashboardLiveShortcut, onClick: () -> Unit) {
    TvButton(onClick = onClick) {
        Text(
            text = when (shortcut.type) {
                DashboardShortcutType.FAVORITES -> stringResource(R.string.dashboard_favorite_channels)
                DashboardShortcutType.RECENT -> stringResource(R.string.dashboard_recent_channels)
                DashboardShortcutType.LAST_GROUP -> stringResource(R.string.dashboard_last_group)
                DashboardShortcutType.CUSTOM_GROUP -> shortcut.title
            }
        )
    }
}

/**
 * A titled shelf of favourite channels with a browse-all button beside the title; the channel
 * cards are laid out by index, without keys.
 */
@Composable
internal fun FavoriteChannelsRow(
    title: String,
    channels: List<Channel>,
    onBrowseAll: () -> Unit,
    onChannelClick: (Channel) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        androidx.compose.foundation.layout.Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(text = title, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium)
            TvButton(onClick = onBrowseAll) { Text(text = stringResource(R.string.library_browse_all)) }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(channels.size) { index -> FavoriteChannelsRowItem(channels, onChannelClick).invoke(this, index) }
        }
    }
}

@Composable
internal fun FavoriteChannelLogoCard(channel: Channel, onClick: () -> Unit) {
    // Each card is 140 dp wide and cuts the channel name after two lines.
    TvClickableSurface(onClick = onClick, modifier = Modifier.width(140.dp)) {
        Box(modifier = Modifier.padding(12.dp)) {
            Text(text = channel.name, color = AppColors.textPrimary, style = MaterialTheme.typography.titleSmall, maxLines = 2)
        }
    }
}

/**
 * A recent channel is drawn as a regular ChannelCard, with the shared clock and the channel's
 * recording and scheduled flags.
 */
@Composable
internal fun RecentChannelItem(
    channel: Channel,
    nowMs: Long,
    isRecording: Boolean,
    isScheduled: Boolean,
    onClick: () -> Unit
) {
    ChannelCard(channel = channel, nowMs = nowMs, onClick = onClick, isRecording = isRecording, isScheduled = isScheduled)
}

/**
 * One row per pinned category that has titles to show, movies first; its "Browse all" opens the
 * category in Movies or Series.
 */
@Composable
internal fun PinnedCategoriesSection(
    movieCategories: Map<String, List<Movie>>,
    seriesCategories: Map<String, List<Series>>,
    onMovieCategoryClick: (Movie) -> Unit,
    onSeriesCategoryClick: (Series) -> Unit,
    onMovieCategoryBrowse: (String) -> Unit,
    onSeriesCategoryBrowse: (String) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Categories with no titles get no row, and each row's browse-all hands the category name
        // on.
        movieCategories.filterValues { it.isNotEmpty() }.forEach { (name, movies) ->
            CategoryRow(title = name, items = movies, onBrowseAll = { onMovieCategoryBrowse(name) }, selectedItemKey = { it.id }) { movie ->
                MovieCard(movie = movie, onClick = MovieClickAction(onMovieCategoryClick, movie))
            }
        }
        // Series rows follow all movie rows.
        seriesCategories.filterValues { it.isNotEmpty() }.forEach { (name, series) ->
            CategoryRow(title = name, items = series, onBrowseAll = { onSeriesCategoryBrowse(name) }, selectedItemKey = { it.id }) { item ->
                SeriesCard(series = item, onClick = { onSeriesCategoryClick(item) })
            }
        }
    }
}

/**
 * Keeps one StatLabelContent per label across recompositions and draws it in this box's scope; a
 * new label makes a new one.
 */
@Composable
internal fun BoxScope.statRowContent(label: String) {
    remember(label) { StatLabelContent(label) }(this)
}
