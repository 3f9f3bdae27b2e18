/*
 * Draws one series' detail page inside the supplied scaffold from the view model's state flow:
 * facts, an action row, a version row, season chips and the selected season's episodes. The chosen
 * season number is the only list state kept here, and it survives recreation. Everything else is
 * recomputed from the state on each recomposition. One-off events from the view model are
 * collected in a launched effect for as long as the screen is composed, and the rating dialog is
 * drawn outside the scaffold. The private and internal helpers below it build the episode row, the
 * Trakt list items keyed by a positive TMDB id, and the clipboard copy with its toast.
 */
package com.bririro.feature.catalog.presentation.series

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Text
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.app.ui.components.shell.EpisodeRowCard
import com.bririro.core.navigation.AppDestination
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.model.Episode
import com.bririro.domain.model.Season
import com.bririro.domain.model.Series
import com.bririro.domain.trakt.TraktCustomListItem
import com.bririro.domain.trakt.TraktCustomListItemIdentity
import com.bririro.domain.trakt.TraktCustomListItemType
import com.bririro.feature.catalog.R
import com.bririro.feature.catalog.api.CatalogPlatformHost
import com.bririro.feature.catalog.presentation.components.TraktCustomListActionButton
import com.bririro.feature.catalog.presentation.components.TraktRatingActionButton
import com.bririro.feature.catalog.presentation.components.TraktRatingDialog
import com.bririro.feature.catalog.presentation.components.TraktRatingSummary
import kotlinx.coroutines.launch

/**
 * A series: its facts and actions (play the next episode, favourite, Trakt watchlist and lists),
 * its versions, the season chips and the selected season's episodes. An episode plays with
 * onEpisodeClick; download and cast are offered only with their callbacks.
 */
@Composable
fun SeriesDetailScreen(
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    onEpisodeClick: (Series, Episode) -> Unit,
    onDownloadEpisode: ((Episode) -> Unit)? = null,
    onCastEpisode: ((Episode) -> Unit)? = null,
    platformHost: CatalogPlatformHost? = null,
    viewModel: SeriesDetailViewModel = hiltViewModel()
) {
    // Each new state emitted by the view model recomposes the screen. Collection pauses while the
    // lifecycle is below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the view model, so one collector runs per view model instance and is cancelled when
    // the screen leaves composition. Events emitted while no collector runs are not replayed.
    LaunchedEffect(viewModel) { viewModel.uiEvents.collect(SeriesDetailEventCollector(platformHost, context)) }
    val series = uiState.series
    // Null means no season has been picked yet, and the first season is shown. Saveable, so the
    // pick survives rotation and process recreation.
    var selectedSeasonNumber by rememberSaveable { mutableStateOf<Int?>(null) }
    // Empty while the series has not loaded, which leaves selectedSeason and episodes empty as
    // well.
    val seasons = series?.seasons.orEmpty().sortedWith(SeasonNumberComparator())
    // A saved number that no longer matches falls back to the first season in the sorted list. For
    // example, seasons 1, 2 and 3 with a saved 5 show season 1.
    val selectedSeason = seasons.firstOrNull { it.seasonNumber == selectedSeasonNumber } ?: seasons.firstOrNull()
    // Only the selected season's episodes are sorted here. The actions item below walks every
    // season's episodes in their stored order.
    val episodes = selectedSeason?.episodes.orEmpty().sortedWith(EpisodeNumberComparator())
    // Plain remember, unlike the season, so an open rating dialog closes after recreation.
    var showRating by remember { mutableStateOf(false) }
    // Launched in the composition scope, so a lookup still running is cancelled when the screen
    // leaves composition. The view model's suspend lookup is passed in as a function reference.
    val copyEpisodeUrl: (Episode) -> Unit = { episode -> scope.launch { copyEpisodeUrlCoroutine(context, viewModel::episodeStreamUrl, episode) } }

    // The subtitle joins genre and release date with " · " and skips whichever is null. With only
    // a genre it is just the genre; with neither it is empty. The title stays empty until the
    // series loads.
    scaffold(
        AppDestination.SeriesDetail(viewModel.seriesId),
        series?.name.orEmpty(),
        series?.let { listOfNotNull(it.genre, it.releaseDate).joinToString(" · ") }.orEmpty(),
        rememberIsTelevisionDevice(),
        true
    ) {
        // A series that is already loaded stays on screen while isLoading is true again, for
        // example during a version reload. The loading text shows only before the first series
        // arrives. Without a series and not loading, the error message is shown, or empty text
        // when there is none.
        when {
            uiState.isLoading && series == null -> Text(stringResource(R.string.series_detail_loading), color = AppColors.textSecondary)
            series == null -> Text(uiState.errorMessage.orEmpty(), color = AppColors.textSecondary)
            else -> LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The total counts episodes across every season. The rating summary gets null
                // whenever Trakt is not connected, so a stale rating is not shown after
                // disconnecting.
                item(key = "facts") {
                    Text(
                        text = stringResource(R.string.series_detail_unwatched, uiState.unwatchedCount, seasons.sumOf { it.episodes.size }),
                        color = AppColors.textSecondary
                    )
                    TraktRatingSummary(uiState.traktRating.takeIf { uiState.traktConnected })
                }
                item(key = "actions") {
                    // Picks the first episode with any saved progress, going through seasons in
                    // sorted order. Failing that, it picks the first season's first episode. For
                    // example, if only S2E3 has progress, the button resumes S2E3. With no
                    // episodes at all, next is null and the button is left out. Progress comes
                    // from the view model's history merge.
                    val next = seasons.flatMap { it.episodes }.firstOrNull { it.watchProgress > 0L } ?: seasons.firstOrNull()?.episodes?.firstOrNull()
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        if (next != null) {
                            TvButton(onClick = { onEpisodeClick(series, next) }) {
                                // The same button plays or resumes; the label carries the season
                                // and episode numbers as format arguments.
                                Text(stringResource(if (next.watchProgress > 0L) R.string.series_detail_resume else R.string.series_detail_play, next.seasonNumber, next.episodeNumber))
                            }
                        }
                        // The label reads isFavorite, which the view model overwrites from the
                        // favourite repository on each load.
                        TvButton(onClick = viewModel::toggleFavorite) {
                            Text(stringResource(if (series.isFavorite) R.string.series_detail_unfavorite else R.string.series_detail_favorite))
                        }
                        // A null TMDB id counts as 0, so the watchlist button needs both a Trakt
                        // connection and a positive id. It is disabled while a toggle is in flight
                        // so a second press cannot send the opposite change twice.
                        if (uiState.traktConnected && (series.tmdbId ?: 0L) > 0L) {
                            TvButton(onClick = viewModel::toggleTraktWatchlist, enabled = !uiState.traktWatchlistBusy) {
                                Text(stringResource(if (uiState.traktInWatchlist) R.string.series_detail_watchlist_remove else R.string.series_detail_watchlist_add))
                            }
                        }
                        // Uses the same visibility test as the watchlist button. The button only
                        // opens the local dialog; the rating is sent from the dialog's onSelect.
                        TraktRatingActionButton(
                            visible = uiState.traktConnected && (series.tmdbId ?: 0L) > 0L,
                            active = uiState.traktLoaded,
                            busy = uiState.traktRatingBusy,
                            rating = uiState.traktRating,
                            onClick = { showRating = true }
                        )
                        // Receives null when the series has no positive TMDB id.
                        TraktCustomListActionButton(traktShowListItem(series))
                    }
                }
                // A single version offers nothing to choose, so the row appears only with two or
                // more.
                if (series.variants.size > 1) {
                    item(key = "variants") {
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Picking a version calls selectVariant, which cancels any reload
                            // still running before starting the new one.
                            val variantItem = SeriesVariantItem(series.variants, series.id, viewModel::selectVariant)
                            items(series.variants.size) { index -> variantItem.Item(this, index) }
                        }
                    }
                }
                // With no seasons there is no selectedSeason, so neither chips nor episode rows
                // are built.
                if (seasons.isEmpty()) {
                    item(key = "no_episodes") { Text(stringResource(R.string.series_detail_no_episodes), color = AppColors.textSecondary) }
                } else {
                    item(key = "seasons") {
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // A click only stores the season number. The next recomposition
                            // recomputes selectedSeason and its sorted episodes from it.
                            val seasonContent = SeasonItemContentLambda(seasons, selectedSeason) { season -> selectedSeasonNumber = season.seasonNumber }
                            // Season numbers are the item keys, so they must be unique within a
                            // series; duplicate keys make the lazy layout throw.
                            items(seasons.size, key = { seasons[it].seasonNumber }) { index -> seasonContent.invoke(this, index) }
                        }
                    }
                    // The casting flag is fixed to false here, so a cast button, when offered,
                    // stays enabled.
                    val episodeContent = EpisodeItemContentLambda(
                        episodes, series, series.posterUrl, { episode -> onEpisodeClick(series, episode) },
                        copyEpisodeUrl, onDownloadEpisode, onCastEpisode, false
                    )
                    // The key joins season number and episode id, for example "episode_2_9912". It
                    // must be unique within the selected season.
                    items(episodes.size, key = { "episode_${episodes[it].seasonNumber}_${episodes[it].episodeId}" }) { index ->
                        episodeContent.invoke(this, index)
                    }
                }
            }
        }
    }
    // Choosing a rating closes the dialog at once. Whether it was saved arrives later as a message
    // event from the view model.
    if (showRating) {
        TraktRatingDialog(
            rating = uiState.traktRating,
            busy = uiState.traktRatingBusy,
            onDismiss = { showRating = false },
            onSelect = { rating -> viewModel.setTraktRating(rating); showRating = false }
        )
    }
}

/**
 * The selected chip gets the brand container colour and the rest get the emphasis surface; the
 * label is the season number formatted into a string resource.
 */
@Composable
internal fun SeasonChip(season: Season, selected: Boolean, onClick: () -> Unit) {
    TvButton(
        onClick = onClick,
        colors = ButtonDefaults.colors(
            containerColor = if (selected) AppColors.Brand else AppColors.SurfaceEmphasis,
            contentColor = AppColors.TextPrimary
        )
    ) {
        Text(stringResource(R.string.series_detail_season, season.seasonNumber))
    }
}

/**
 * One episode: its row card (cover, title, number, plot, how far it was watched), then its actions.
 */
@Composable
internal fun EpisodeItem(
    episode: Episode,
    traktItem: TraktCustomListItem?,
    fallbackCover: String?,
    onClick: () -> Unit,
    onCopyUrl: () -> Unit,
    onDownload: (() -> Unit)?,
    onCast: (() -> Unit)?,
    isCasting: Boolean = false
) {
    // The card's button takes the remaining width through weight 1f, so the action buttons keep
    // their natural width at the row's end.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TvButton(onClick = onClick, modifier = Modifier.weight(1f)) {
            EpisodeRowCard(episode = episode, fallbackCoverUrl = fallbackCover)
        }
        // Copy is offered on every row. Download and cast appear only when their callbacks are
        // non-null, and cast is disabled while isCasting is true.
        TvButton(onClick = onCopyUrl) { Text(stringResource(R.string.series_detail_copy_url)) }
        onDownload?.let { TvButton(onClick = it) { Text(stringResource(R.string.series_detail_download)) } }
        onCast?.let { TvButton(onClick = it, enabled = !isCasting) { Text(stringResource(R.string.series_detail_cast)) } }
        TraktCustomListActionButton(traktItem)
    }
}

/** The show on Trakt, known only by a positive TMDB id. */
private fun traktShowListItem(series: Series): TraktCustomListItem? {
    // A null or non-positive id gives null; for example, tmdbId 0 yields no list item.
    val tmdbId = series.tmdbId?.takeIf { it > 0L } ?: return null
    return TraktCustomListItem(TraktCustomListItemIdentity(TraktCustomListItemType.SHOW, tmdbId), series.name)
}

/**
 * The episode on Trakt, by its show's TMDB id and its numbers; none without a TMDB id or an
 * episode number.
 */
internal fun traktEpisodeListItem(series: Series, episode: Episode): TraktCustomListItem? {
    val tmdbId = series.tmdbId?.takeIf { it > 0L } ?: return null
    // Season 0 is accepted but episode 0 is not: S0E1 gives an item, S1E0 gives null.
    if (episode.episodeNumber <= 0 || episode.seasonNumber < 0) return null
    return TraktCustomListItem(
        TraktCustomListItemIdentity(TraktCustomListItemType.EPISODE, tmdbId, episode.seasonNumber, episode.episodeNumber),
        episode.title.ifBlank { series.name }
    )
}

/** Puts the address on the clipboard and says so; a missing address says that instead. */
internal fun copyStreamUrlToClipboard(context: Context, streamUrl: String?) {
    // Null or blank shows the no-address toast and leaves the clipboard untouched.
    if (streamUrl.isNullOrBlank()) {
        Toast.makeText(context, context.getString(R.string.download_error_no_url), Toast.LENGTH_SHORT).show()
        return
    }
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip is plain text labelled "stream".
    clipboard.setPrimaryClip(ClipData.newPlainText("stream", streamUrl))
    Toast.makeText(context, context.getString(R.string.series_detail_url_copied), Toast.LENGTH_SHORT).show()
}
