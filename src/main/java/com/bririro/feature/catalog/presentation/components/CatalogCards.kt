/*
 * Provides the cards and horizontal rows that catalog screens are built from. There are two card
 * shapes: a fixed 168×96 text card used for channels and history entries, and a 2:3 poster frame
 * that MovieCard and SeriesCard fill with their poster. Each card shape shows the short locked
 * label in place of its title or poster when the item is locked. The two ContinueWatchingRow
 * overloads share one private row, passing functions that extract a title and a PlaybackHistory
 * from each item. OpenInitialCategory selects a screen's starting category once, using saved
 * state.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.app.ui.components.shell.MoviePosterCard
import com.bririro.app.ui.components.shell.SeriesPosterCard
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvButton
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Movie
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.Series
import com.bririro.feature.catalog.R
import com.bririro.feature.catalog.presentation.dashboard.ContinueWatchingItem

/**
 * A poster-sized card: the title and one supporting line. A locked item hides its title.
 */
@Composable
private fun CatalogTitleCard(
    title: String,
    supporting: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    isLocked: Boolean = false
) {
    // The fixed size keeps every card in a row the same size, whatever the text length.
    TvClickableSurface(
        onClick = onClick,
        onLongClick = onLongClick,
        modifier = modifier.width(168.dp).height(96.dp)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Locking replaces only the title. The supporting line below is still shown.
            Text(
                text = if (isLocked) stringResource(R.string.home_locked_short) else title,
                color = AppColors.textPrimary,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // A null supporting value drops the second line entirely. Callers turn an empty joined
            // string into null with ifEmpty.
            supporting?.let {
                Text(text = it, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
        }
    }
}

/**
 * isReorderEnabled defaults to isReorderMode and isSelectedForReorder defaults to isDragging, so
 * either pair of arguments drives the card.
 */
@Composable
fun MovieCard(
    movie: Movie,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    isLocked: Boolean = false,
    isReorderMode: Boolean = false,
    isDragging: Boolean = false,
    onShowDialog: (() -> Unit)? = null,
    isReorderEnabled: Boolean = isReorderMode,
    isSelectedForReorder: Boolean = isDragging
) {
    // The long press falls back from onLongClick to onShowDialog, and is removed altogether while
    // reordering is enabled.
    CatalogPosterSurface(onClick, modifier, (onLongClick ?: onShowDialog).takeUnless { isReorderEnabled }, isLocked, isSelectedForReorder) {
        MoviePosterCard(movie = movie, modifier = Modifier.fillMaxSize())
    }
}

/**
 * A non-null releaseDate, which defaults to releaseYearOverride, replaces the date on a copy of
 * the series given to the poster. The series passed in is not changed.
 */
@Composable
fun SeriesCard(
    series: Series,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    isLocked: Boolean = false,
    isReorderMode: Boolean = false,
    isDragging: Boolean = false,
    releaseYearOverride: String? = null,
    releaseDate: String? = releaseYearOverride,
    focusRequester: FocusRequester? = null
) {
    // The focus requester is attached only when given. Reorder mode removes the long press, and
    // isDragging draws the outline.
    CatalogPosterSurface(
        onClick, focusRequester?.let { modifier.focusRequester(it) } ?: modifier, onLongClick.takeUnless { isReorderMode }, isLocked, isDragging
    ) {
        SeriesPosterCard(series = releaseDate?.let { series.copy(releaseDate = it) } ?: series, modifier = Modifier.fillMaxSize())
    }
}

/**
 * A poster-sized (2:3) clickable card drawing [poster]; a locked item shows the locked label instead,
 * and the item being moved is outlined.
 */
@Composable
private fun CatalogPosterSurface(
    onClick: () -> Unit,
    modifier: Modifier,
    onLongClick: (() -> Unit)?,
    isLocked: Boolean,
    highlighted: Boolean,
    poster: @Composable () -> Unit
) {
    // A width of 120dp at a 2:3 ratio gives a 180dp-tall card. A highlighted card gets a 2dp
    // focus-coloured border with 12dp corners.
    TvClickableSurface(
        onClick = onClick,
        onLongClick = onLongClick,
        modifier = modifier.width(120.dp).aspectRatio(2f / 3f)
            .then(if (highlighted) Modifier.border(2.dp, AppColors.focus, RoundedCornerShape(12.dp)) else Modifier)
    ) {
        // A locked item never composes its poster, only the label.
        if (isLocked) {
            Text(
                text = stringResource(R.string.home_locked_short),
                color = AppColors.textPrimary,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(12.dp)
            )
        } else {
            poster()
        }
    }
}

/**
 * A channel with its current programme and how far it has run. Recording wins over scheduled in
 * the badge.
 */
@Composable
fun ChannelCard(
    channel: Channel,
    nowMs: Long,
    onClick: () -> Unit,
    isRecording: Boolean = false,
    isScheduled: Boolean = false,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    isLocked: Boolean = false
) {
    val program = channel.currentProgram
    // progress is null when the channel has no current programme, and then no percentage is shown.
    val progress = program?.let { channelProgressFraction(nowMs, it.startTime, it.endTime) }
    // Recording is checked first, so a channel that is both recording and scheduled shows the
    // filled badge.
    val badge = when {
        isRecording -> "● REC"
        isScheduled -> "○ REC"
        else -> null
    }
    // The non-null parts are joined with " · ". For example, recording, programme "News" and
    // progress 0.429 give "● REC · News · 42%", because toInt truncates. With every part null the
    // empty string becomes null, so no supporting line is shown.
    CatalogTitleCard(
        title = channel.name,
        supporting = listOfNotNull(
            badge,
            program?.title,
            progress?.let { "${(it * 100).toInt()}%" }
        ).joinToString(" · ").ifEmpty { null },
        onClick = onClick,
        modifier = modifier,
        onLongClick = onLongClick,
        isLocked = isLocked
    )
}

/**
 * A titled row with a "browse all" button. selectedItemKey keys the items of the lazy row.
 */
@Composable
fun <T : Any> CategoryRow(
    title: String,
    items: List<T>,
    onBrowseAll: () -> Unit,
    selectedItemKey: (T) -> Any,
    itemContent: @Composable (T) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(text = title, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium)
            TvButton(onClick = onBrowseAll) { Text(text = stringResource(R.string.library_browse_all)) }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // selectedItemKey must give a distinct key for each item, as LazyRow requires of its
            // keys.
            items(items, key = selectedItemKey) { item -> itemContent(item) }
        }
    }
}

@Composable
fun ContinueWatchingRow(
    items: List<ContinueWatchingItem>,
    onItemClick: (ContinueWatchingItem) -> Unit,
    title: String = stringResource(R.string.dashboard_continue_watching)
) {
    // The series name is preferred over the history title, so an episode entry shows its series.
    HistoryRow(title, items, { it.series?.name ?: it.history.title }, { it.history }, onItemClick)
}

@Composable
fun ContinueWatchingRow(
    title: String,
    items: List<PlaybackHistory>,
    onItemClick: (PlaybackHistory) -> Unit
) {
    // Plain history entries show their own recorded title.
    HistoryRow(title, items, { it.title }, { it }, onItemClick)
}

@Composable
private fun <T> HistoryRow(
    title: String,
    items: List<T>,
    titleOf: (T) -> String,
    historyOf: (T) -> PlaybackHistory,
    onItemClick: (T) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(text = title, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            items(items) { item ->
                val history = historyOf(item)
                // Integer percent of the resume position. For example, 45,000 of 90,000 ms gives
                // 50. A zero or negative duration gives null, so no division happens and no
                // percent is shown.
                val percent = if (history.totalDurationMs > 0) history.resumePositionMs * 100 / history.totalDurationMs else null
                // The season part appears only when a season is recorded, and a missing episode
                // number shows as 0. For example, season 2 with no episode gives "S2 E0".
                CatalogTitleCard(
                    title = titleOf(item),
                    supporting = listOfNotNull(
                        history.seasonNumber?.let { season -> "S$season E${history.episodeNumber ?: 0}" },
                        percent?.let { "$it%" }
                    ).joinToString(" · ").ifEmpty { null },
                    onClick = { onItemClick(item) }
                )
            }
        }
    }
}

/**
 * Selects the category a screen was opened on (a pinned shelf's "Browse all") once, not again when
 * the screen comes back from a title's detail.
 */
@Composable
fun OpenInitialCategory(category: String?, selectCategory: (String) -> Unit) {
    // rememberSaveable keeps the flag when the screen is restored after returning from a detail
    // screen.
    val opened = androidx.compose.runtime.saveable.rememberSaveable { androidx.compose.runtime.mutableStateOf(false) }
    androidx.compose.runtime.LaunchedEffect(category) {
        // Once the flag is set, later changes to category are ignored as well, not only repeats of
        // the same one.
        if (category != null && !opened.value) {
            opened.value = true
            selectCategory(category)
        }
    }
}
