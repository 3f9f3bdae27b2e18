/*
 * Draws one movie's detail from MovieDetailViewModel's state inside the caller's scaffold. While
 * no movie is loaded it shows only a loading or error line; once one is loaded it shows the year
 * and rating, the Trakt summary, the action row, and then rows of versions and related movies. Two
 * effects run beside the drawing. One collects the view model's one-off events for as long as that
 * view model is in use. The other rereads the resume position each time the screen is resumed, so
 * coming back from the player updates the Resume label. The rating dialog is driven by a local
 * flag rather than by the view model.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.navigation.AppDestination
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.domain.model.Movie
import com.bririro.domain.trakt.TraktCustomListItem
import com.bririro.domain.trakt.TraktCustomListItemIdentity
import com.bririro.domain.trakt.TraktCustomListItemType
import com.bririro.feature.catalog.R
import com.bririro.feature.catalog.presentation.components.TraktCustomListActionButton
import com.bririro.feature.catalog.presentation.components.TraktRatingActionButton
import com.bririro.feature.catalog.presentation.components.TraktRatingDialog
import com.bririro.feature.catalog.presentation.components.TraktRatingSummary
import kotlinx.coroutines.launch

/**
 * A movie's detail: play, or resume where playback stopped, the favourite, its versions, the Trakt
 * watchlist, rating and lists for a connected account, and movies of the same category.
 */
@Composable
fun MovieDetailScreen(
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    onPlay: (PlayerNavigationRequest) -> Unit,
    onMovieClick: (Movie) -> Unit,
    viewModel: MovieDetailViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // This flag is only local UI state: the rating button sets it, and dismissing the dialog or
    // picking a rating clears it.
    var showRating by remember { mutableStateOf(false) }
    // Keyed on the view model, so collection starts once for it and ends when the screen leaves
    // composition.
    LaunchedEffect(viewModel) {
        viewModel.uiEvents.collect(CatalogUiEventCollector(null, context))
    }
    // repeatOnLifecycle runs the block each time the owner reaches RESUMED. refreshResumePosition
    // does nothing until a movie is loaded, so a resume before the load finishes is harmless.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) { viewModel.refreshResumePosition() }
    }
    val movie = uiState.movie
    // Until the movie loads, the title falls back to the Movies label and the subtitle is empty.
    scaffold(AppDestination.Movies, movie?.name ?: stringResource(R.string.nav_movies), movie?.categoryName.orEmpty(), rememberIsTelevisionDevice(), true) {
        when {
            // errorMessage is shown only while there is no movie; otherwise the loading text is
            // shown. isLoading itself is not consulted here.
            movie == null -> Text(
                text = uiState.errorMessage ?: stringResource(R.string.search_loading_title),
                color = AppColors.textSecondary
            )
            else -> {
                // Joins the parts that are present, for example year "2019" and rating 7.5 give
                // "2019 · ★ 7.5". A rating of 0 or less is dropped, and with neither part the text
                // is empty.
                Text(
                    text = listOfNotNull(movie.year, movie.rating.takeIf { it > 0f }?.let { "★ $it" }).joinToString(" · "),
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The summary receives the rating only while Trakt is connected; otherwise it
                // receives null.
                TraktRatingSummary(uiState.traktRating.takeIf { uiState.traktConnected })
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Launched because playerRequest suspends on the stream lookup; when it
                    // returns null, onPlay is not called.
                    val play: () -> Unit = { scope.launch { viewModel.playerRequest()?.let(onPlay) } }
                    // The view model leaves this at 0 unless the history marks playback as in
                    // progress, so a finished or unplayed movie gets Play.
                    if (uiState.resumePositionMs > 0) {
                        TvButton(onClick = play) {
                            Text(text = stringResource(R.string.movie_detail_resume, formatPosition(uiState.resumePositionMs)))
                        }
                    } else {
                        TvButton(onClick = play) { Text(text = stringResource(R.string.movie_detail_play)) }
                    }
                    TvButton(onClick = viewModel::download) { Text(text = stringResource(R.string.series_detail_download)) }
                    TvButton(onClick = viewModel::toggleFavorite) {
                        Text(text = stringResource(if (movie.isFavorite) R.string.add_group_remove_favorites else R.string.add_group_add_favorites))
                    }
                    // Hidden without a connection or a TMDB id, and disabled while a watchlist
                    // change is in flight so it cannot be sent twice.
                    if (uiState.traktConnected && movie.tmdbId != null) {
                        TvButton(onClick = viewModel::toggleWatchlist, enabled = !uiState.traktWatchlistBusy) {
                            Text(text = stringResource(if (uiState.traktOnWatchlist) R.string.movie_detail_watchlist_remove else R.string.movie_detail_watchlist_add))
                        }
                    }
                    // Unlike the watchlist button, this one receives its visibility as a parameter
                    // instead of being wrapped in an if.
                    TraktRatingActionButton(
                        visible = uiState.traktConnected && movie.tmdbId != null,
                        active = uiState.traktLoaded,
                        busy = uiState.traktRatingBusy,
                        rating = uiState.traktRating,
                        onClick = { showRating = true }
                    )
                    // Receives an item only for a positive TMDB id, a connected account and a
                    // non-blank name; otherwise it receives null.
                    TraktCustomListActionButton(
                        movie.tmdbId?.takeIf { it > 0L && uiState.traktConnected && movie.name.isNotBlank() }?.let {
                            // The year becomes an Int from its first four characters: "2019-05-01"
                            // gives 2019, and "n/a" gives null.
                            TraktCustomListItem(TraktCustomListItemIdentity(TraktCustomListItemType.MOVIE, it), movie.name, movie.year?.take(4)?.toIntOrNull())
                        }
                    )
                }
                // The versions row appears only when there is a choice, which means two or more
                // variants.
                if (movie.variants.size > 1) {
                    Text(text = stringResource(R.string.movie_detail_versions), color = AppColors.textPrimary, style = MaterialTheme.typography.titleSmall)
                    val variantContent = VariantItemContent(movie.variants, movie.id, viewModel::selectVariant)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each version's key comes from its rawMovieId, the same id that
                        // selectVariant receives.
                        items(movie.variants.size, key = VariantKeyLookup({ it.rawMovieId }, movie.variants)) { index -> variantContent(this, index) }
                    }
                }
                if (uiState.relatedMovies.isNotEmpty()) {
                    Text(text = stringResource(R.string.movie_detail_related), color = AppColors.textPrimary, style = MaterialTheme.typography.titleSmall)
                    val relatedContent = RelatedMovieItemContent(uiState.relatedMovies, onMovieClick)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Related movies are keyed by movie id, so the ids have to be unique
                        // within the list.
                        items(uiState.relatedMovies.size, key = MoviesVodItemKey({ (it as Movie).id }, uiState.relatedMovies)) { index -> relatedContent(this, index) }
                    }
                }
            }
        }
    }
    // The dialog is drawn outside the scaffold. Choosing a rating closes it at once, without
    // waiting for setRating's result, which comes back later as a message event.
    if (showRating) {
        TraktRatingDialog(
            rating = uiState.traktRating,
            busy = uiState.traktRatingBusy,
            onDismiss = { showRating = false },
            onSelect = { rating -> viewModel.setRating(rating); showRating = false }
        )
    }
}

/**
 * Milliseconds are cut to whole seconds. For example, 3 725 000 ms gives 3725 s, shown as
 * "1:02:05", and 65 000 ms gives "1:05"; hours are left out when they are zero.
 */
private fun formatPosition(positionMs: Long): String {
    val totalSeconds = positionMs / 1000
    val hours = totalSeconds / 3600
    val minutes = totalSeconds % 3600 / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%d:%02d".format(minutes, seconds)
}
