/*
 * Shows the catalog search page inside a scaffold supplied by the caller, and connects its query
 * field, tab pills, recent-query pills and four-column result grid to SearchViewModel. The view
 * model's flows are collected with lifecycle awareness. A set of remembered MutableState holders
 * is shared between the result rows and two dialogs drawn after the scaffold: a PIN dialog and an
 * item actions dialog. The row builders receive the pending-item, PIN and action holders. The
 * actions dialog fills the protection holders and raises the PIN dialog, whose entered PIN goes to
 * submitPin with all of them. Each way of opening an item first saves the current query as a
 * recent search.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.window.Dialog
import com.bririro.core.ui.components.dialogs.PinDialog
import com.bririro.domain.model.ContentType
import kotlinx.coroutines.launch
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.navigation.AppDestination
import com.bririro.core.ui.components.SearchInput
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.R
import com.bririro.feature.catalog.presentation.components.CatalogChannelProgressTicker
import com.bririro.feature.catalog.presentation.components.ChannelCard
import com.bririro.feature.catalog.presentation.components.MovieCard
import com.bririro.feature.catalog.presentation.components.SeriesCard

/**
 * Search over the active provider: the query field, the tabs, the recent queries, then one row per
 * kind of result. A locked item opens onLockedItem instead of itself.
 */
@Composable
fun SearchScreen(
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    initialQuery: String?,
    onChannelClick: (Channel, List<Channel>) -> Unit,
    onMovieClick: (Movie) -> Unit,
    onSeriesClick: (Series) -> Unit,
    viewModel: SearchViewModel = hiltViewModel()
) {
    // The State object is kept alongside the delegated value because the row builders take it.
    // They can then read the newest state when a card is clicked, not the value captured at
    // composition.
    val uiStateDelegate = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateDelegate
    val scope = rememberCoroutineScope()
    // Current time from the shared catalog ticker, passed through the channel rows to each
    // ChannelCard.
    val nowMs = CatalogChannelProgressTicker.nowMs.collectAsStateWithLifecycle()
    val recordingChannelIds = viewModel.recordingChannelIds.collectAsStateWithLifecycle()
    val scheduledChannelIds = viewModel.scheduledChannelIds.collectAsStateWithLifecycle()
    // Item of each kind waiting for a correct PIN. These holders go to the row builders and to
    // submitPin, together with the open lambdas.
    val pendingChannel = remember { mutableStateOf<Channel?>(null) }
    val pendingMovie = remember { mutableStateOf<Movie?>(null) }
    val pendingSeries = remember { mutableStateOf<Series?>(null) }
    val showPinDialog = remember { mutableStateOf(false) }
    // Shown as the PIN dialog's message and cleared on dismiss.
    val pinError = remember { mutableStateOf<String?>(null) }
    // Set true only by the actions dialog's lock or unlock button, and reset when the PIN dialog
    // is dismissed. submitPin receives it with the three pending protection fields below, so the
    // one PIN dialog serves both unlocking an item and changing a category's protection.
    val pinIsForProtectionToggle = remember { mutableStateOf(false) }
    val pendingProtectionCategoryId = remember { mutableStateOf<Long?>(null) }
    val pendingProtectionContentType = remember { mutableStateOf<ContentType?>(null) }
    val pendingProtectionCurrentlyProtected = remember { mutableStateOf(false) }
    // Holders for the actions dialog. showActions sets all three with at most one non-null, so the
    // elvis chains below pick out that item. actionsIsFavorite is that item's favorite flag at the
    // moment showActions ran.
    val actionsChannel = remember { mutableStateOf<Channel?>(null) }
    val actionsMovie = remember { mutableStateOf<Movie?>(null) }
    val actionsSeries = remember { mutableStateOf<Series?>(null) }
    val actionsIsFavorite = remember { mutableStateOf(false) }
    val showActionsDialog = remember { mutableStateOf(false) }
    // Saves the query before handing off, so the search that led to an item is stored in history.
    // A channel is opened together with the whole channel result list, read through the delegate
    // when the lambda runs.
    val openChannel: (Channel) -> Unit = { channel -> viewModel.saveCurrentQuery(); onChannelClick(channel, uiState.channels) }
    val openMovie: (Movie) -> Unit = { movie -> viewModel.saveCurrentQuery(); onMovieClick(movie) }
    val openSeries: (Series) -> Unit = { series -> viewModel.saveCurrentQuery(); onSeriesClick(series) }
    // Keyed on initialQuery, so it runs again only when a different value arrives. A null or blank
    // value leaves whatever query the view model already holds.
    LaunchedEffect(initialQuery) {
        if (!initialQuery.isNullOrBlank()) viewModel.onQueryChange(initialQuery)
    }
    // Resolved once and used both as the scaffold's label and as an argument to every tab and
    // recent-query item.
    val selectedLabel = stringResource(R.string.search_title)
    scaffold(AppDestination.Search(), selectedLabel, "", rememberIsTelevisionDevice(), true) {
        SearchInput(
            value = uiState.query,
            onValueChange = QueryChangeHandler(viewModel),
            placeholder = stringResource(R.string.search_type_to_search),
            modifier = Modifier.fillMaxWidth(),
            onSearch = viewModel::saveCurrentQuery
        )
        // Tabs appear in the declaration order of SearchTab.
        val tabs = SearchTab.entries
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 8.dp)) {
            items(tabs.size) { index -> TabItemContent(tabs, uiState.selectedTab, TabChangeHandler(viewModel), selectedLabel).invoke(this, index) }
        }
        // Only Stalker portal providers get the index button; the view model method also does
        // nothing for any other type.
        if (uiState.isStalkerProvider) {
            TvButton(onClick = BuildStalkerSearchIndex(viewModel), content = ComposableSingletons.buildIndexLambda)
        }
        // The recent row is left out entirely when there is no history. weight(1f) gives the
        // scrolling pills the remaining width, so the clear button stays at the end.
        if (uiState.recentQueries.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.weight(1f)) {
                    items(uiState.recentQueries.size) { index ->
                        RecentQueryItemContent(uiState.recentQueries, uiState.query, viewModel::onQueryChange, selectedLabel).invoke(this, index)
                    }
                }
                TvButton(onClick = ClearRecentQueriesHandler(viewModel)) { Text(text = stringResource(R.string.category_options_clear_recent)) }
            }
        }
        // The order of the branches decides which message wins: no provider first, then a blank
        // query, then error, then loading, then empty. uiState.query changes on every keystroke
        // while results follow the debounced search, so clearing the field shows the ready state
        // at once even if older results are still held.
        LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            when {
                !uiState.hasProvider -> item(key = "no_provider", content = ComposableSingletons.noProviderLambda)
                uiState.query.isBlank() -> item(key = "ready", content = ComposableSingletons.readyLambda)
                uiState.isError -> item(key = "error", content = ComposableSingletons.errorLambda)
                // The loading state emitted when a search starts carries empty lists, so it lands
                // here rather than in the result branch.
                uiState.isLoading && !uiState.hasResults -> item(key = "loading", content = ComposableSingletons.loadingLambda)
                !uiState.hasResults -> item(key = "empty") {
                    // The empty message shows the query text as its subtitle.
                    SearchMessageState(title = stringResource(R.string.library_filter_empty), subtitle = uiState.query)
                }
                else -> {
                    // Each lazy item is one row of up to GRID_COLUMNS cards. For example, 10
                    // channels become rows of 4, 4 and 2. A kind with no results adds neither a
                    // title nor rows.
                    val channelRows = uiState.channels.chunked(GRID_COLUMNS)
                    val movieRows = uiState.movies.chunked(GRID_COLUMNS)
                    val seriesRows = uiState.series.chunked(GRID_COLUMNS)
                    // The title counts results, not rows: 10 channels show as "(10)" above three
                    // rows.
                    if (channelRows.isNotEmpty()) item(key = "live_title") { ResultTitle(stringResource(R.string.search_live_tv), uiState.channels.size) }
                    items(channelRows.size) { index ->
                        ChannelItemContent(
                            channelRows, uiStateDelegate, openChannel, nowMs, recordingChannelIds, scheduledChannelIds, pendingChannel, showPinDialog,
                            actionsChannel, actionsMovie, actionsSeries, actionsIsFavorite, showActionsDialog
                        ).invoke(this, index)
                    }
                    if (movieRows.isNotEmpty()) item(key = "movies_title") { ResultTitle(stringResource(R.string.search_movies), uiState.movies.size) }
                    items(movieRows.size) { index ->
                        MovieItemContent(
                            movieRows, uiStateDelegate, openMovie, pendingMovie, showPinDialog,
                            actionsChannel, actionsMovie, actionsSeries, actionsIsFavorite, showActionsDialog
                        ).invoke(this, index)
                    }
                    if (seriesRows.isNotEmpty()) item(key = "series_title") { ResultTitle(stringResource(R.string.search_series), uiState.series.size) }
                    items(seriesRows.size) { index ->
                        SeriesItemContent(
                            seriesRows, uiStateDelegate, openSeries, pendingSeries, showPinDialog,
                            actionsChannel, actionsMovie, actionsSeries, actionsIsFavorite, showActionsDialog
                        ).invoke(this, index)
                    }
                }
            }
        }
    }
    // Read during composition because stringResource is composable and cannot be called from the
    // coroutine below.
    val incorrectPin = stringResource(R.string.home_locked_short)
    // Dismissing clears the error message and the protection flag.
    if (showPinDialog.value) {
        PinDialog(
            onDismissRequest = {
                showPinDialog.value = false
                pinError.value = null
                pinIsForProtectionToggle.value = false
            },
            onPinEntered = { pin ->
                scope.launch {
                    // Runs in the screen's coroutine scope, so it is cancelled if the screen
                    // leaves composition first. It gets the localized incorrect-PIN text together
                    // with all pending and dialog holders.
                    submitPin(
                        viewModel, pin, incorrectPin, pinIsForProtectionToggle, pendingProtectionCategoryId,
                        pendingProtectionContentType, pendingProtectionCurrentlyProtected, showPinDialog, pinError,
                        pendingChannel, pendingMovie, pendingSeries, openChannel, openMovie, openSeries
                    )
                }
            },
            title = stringResource(R.string.category_options_unlock),
            cancelLabel = stringResource(R.string.action_cancel),
            message = pinError.value
        )
    }
    if (showActionsDialog.value) {
        // The dialog's target is the first non-null of channel, movie and series. For a movie set
        // by showMovieActions, the triple is (movie.providerId, movie.id, MOVIE). If no item is
        // held, target is null and the favorite button only closes the dialog.
        val target = actionsChannel.value?.let { Triple(it.providerId, it.id, ContentType.LIVE) }
            ?: actionsMovie.value?.let { Triple(it.providerId, it.id, ContentType.MOVIE) }
            ?: actionsSeries.value?.let { Triple(it.providerId, it.id, ContentType.SERIES) }
        // The lock button below needs both a category and a target. isProtected falls back to
        // false only when no item is held.
        val categoryId = actionsChannel.value?.categoryId ?: actionsMovie.value?.categoryId ?: actionsSeries.value?.categoryId
        val isProtected = actionsChannel.value?.isUserProtected ?: actionsMovie.value?.isUserProtected ?: actionsSeries.value?.isUserProtected ?: false
        val dismiss = { showActionsDialog.value = false }
        Dialog(onDismissRequest = dismiss) {
            Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Sends the opposite of the stored flag, so an item held as favorite is removed
                // and any other is added. The dialog then closes.
                TvButton(onClick = {
                    target?.let { (providerId, id, type) -> viewModel.setFavorite(providerId, id, type, !actionsIsFavorite.value) }
                    dismiss()
                }) {
                    Text(text = stringResource(if (actionsIsFavorite.value) R.string.add_group_remove_favorites else R.string.add_group_add_favorites))
                }
                if (categoryId != null && target != null) {
                    // Locking and unlocking both go through the PIN. The request is stored in the
                    // protection holders, the actions dialog closes, and the PIN dialog opens in
                    // protection mode.
                    TvButton(onClick = {
                        pinIsForProtectionToggle.value = true
                        pendingProtectionCategoryId.value = categoryId
                        pendingProtectionContentType.value = target.third
                        pendingProtectionCurrentlyProtected.value = isProtected
                        dismiss()
                        showPinDialog.value = true
                    }) {
                        Text(text = stringResource(if (isProtected) R.string.category_options_unlock else R.string.category_options_lock))
                    }
                }
                // The last button only closes the dialog.
                TvButton(onClick = dismiss) { Box(content = ComposableSingletons.dismissIconLambda) }
            }
        }
    }
}

/**
 * Cards per result row; the result lists are chunked by this number.
 */
private const val GRID_COLUMNS = 4

/**
 * Shows the section title with its result count, for example "Movies (12)".
 */
@Composable
private fun ResultTitle(title: String, count: Int) {
    Text(text = "$title ($count)", color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium)
}

/**
 * One row of channel cards. The lock flag is computed once per card in composition and captured by
 * onClick, so open receives the state as of the last composition. Recording and scheduled badges
 * come from whether the channel id is in each set.
 */
@Composable
internal fun SearchChannelGridRow(
    rowChannels: List<Channel>,
    nowMs: Long,
    recordingIds: Set<Long>,
    scheduledIds: Set<Long>,
    isLocked: (Channel) -> Boolean,
    open: (Channel, Boolean) -> Unit,
    onLongPress: (Channel) -> Unit
) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        rowChannels.forEach { channel ->
            val locked = isLocked(channel)
            ChannelCard(
                channel = channel,
                nowMs = nowMs,
                onClick = { open(channel, locked) },
                isRecording = channel.id in recordingIds,
                isScheduled = channel.id in scheduledIds,
                onLongClick = { onLongPress(channel) },
                isLocked = locked
            )
        }
    }
}

/**
 * Movie counterpart of the channel row, without badges. open receives the lock flag computed at
 * composition.
 */
@Composable
internal fun SearchMovieGridRow(row: List<Movie>, isLocked: (Movie) -> Boolean, open: (Movie, Boolean) -> Unit, onLongPress: (Movie) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        row.forEach { movie ->
            val locked = isLocked(movie)
            MovieCard(movie = movie, onClick = { open(movie, locked) }, onLongClick = { onLongPress(movie) }, isLocked = locked)
        }
    }
}

/**
 * Series counterpart of the movie row.
 */
@Composable
internal fun SearchSeriesGridRow(row: List<Series>, isLocked: (Series) -> Boolean, open: (Series, Boolean) -> Unit, onLongPress: (Series) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        row.forEach { series ->
            val locked = isLocked(series)
            SeriesCard(series = series, onClick = { open(series, locked) }, onLongClick = { onLongPress(series) }, isLocked = locked)
        }
    }
}

/**
 * Passes the channel's own isFavorite as the dialog's starting flag, and null for the other two
 * kinds.
 */
internal fun showChannelActions(
    channelState: MutableState<Channel?>,
    movieState: MutableState<Movie?>,
    seriesState: MutableState<Series?>,
    isFavoriteState: MutableState<Boolean>,
    showState: MutableState<Boolean>,
    channel: Channel
) = showActions(channelState, movieState, seriesState, isFavoriteState, showState, channel, null, null, channel.isFavorite)

/**
 * Same for a movie, with the channel and series holders cleared.
 */
internal fun showMovieActions(
    channelState: MutableState<Channel?>,
    movieState: MutableState<Movie?>,
    seriesState: MutableState<Series?>,
    isFavoriteState: MutableState<Boolean>,
    showState: MutableState<Boolean>,
    movie: Movie
) = showActions(channelState, movieState, seriesState, isFavoriteState, showState, null, movie, null, movie.isFavorite)

/**
 * Same for a series, with the channel and movie holders cleared.
 */
internal fun showSeriesActions(
    channelState: MutableState<Channel?>,
    movieState: MutableState<Movie?>,
    seriesState: MutableState<Series?>,
    isFavoriteState: MutableState<Boolean>,
    showState: MutableState<Boolean>,
    series: Series
) = showActions(channelState, movieState, seriesState, isFavoriteState, showState, null, null, series, series.isFavorite)

/** Opens the actions dialog for the one item given. */
private fun showActions(
    channelState: MutableState<Channel?>,
    movieState: MutableState<Movie?>,
    seriesState: MutableState<Series?>,
    isFavoriteState: MutableState<Boolean>,
    showState: MutableState<Boolean>,
    channel: Channel?,
    movie: Movie?,
    series: Series?,
    isFavorite: Boolean
) {
    // All three holders are written each time, so an item from an earlier call cannot win the
    // dialog's elvis chain. After a movie and then a series, the movie holder is null again and
    // the series is the target.
    channelState.value = channel
    movieState.value = movie
    seriesState.value = series
    isFavoriteState.value = isFavorite
    // The show flag is set last, after the holders the dialog reads.
    showState.value = true
}

/**
 * Marks the selected pill with a leading bullet in its text.
 */
@Composable
internal fun SearchPill(text: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    TvButton(onClick = onClick, modifier = modifier) {
        Text(text = if (selected) "● $text" else text)
    }
}

/**
 * Full-width padded block with a primary title over a secondary subtitle, used for the empty
 * result state.
 */
@Composable
internal fun SearchMessageState(title: String, subtitle: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = title, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium)
        Text(text = subtitle, color = AppColors.textSecondary, style = MaterialTheme.typography.bodyMedium)
    }
}
