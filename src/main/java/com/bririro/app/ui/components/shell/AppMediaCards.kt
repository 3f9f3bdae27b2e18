/*
 * Builds TV-style cards for live channels, movies, series and episodes. LiveChannelRowSurface
 * wraps the purely visual LiveChannelRowCard in a focusable, clickable Surface. The surface adds
 * interaction sounds, a highlight scale, merged accessibility text, and locked, moving and
 * favorite overlays. LiveChannelRowCard picks its sizes from its height and shows badges, the
 * numbered name and the current program, with a progress bar from channelProgressFraction.
 * MoviePosterCard and SeriesPosterCard map their models onto the private PosterCard, which keeps
 * an initial letter until the poster loads. EpisodeRowCard shows a thumbnail, metadata and a watch
 * bar only for partly watched episodes.
 */
package com.bririro.app.ui.components.shell

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import coil3.compose.AsyncImage

import com.bririro.app.R
import com.bririro.core.ui.components.shell.ContentMetadataStrip
import com.bririro.core.ui.components.shell.StatusPill
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.design.AppMotion
import com.bririro.core.ui.design.FocusSpec
import com.bririro.core.ui.image.ChannelLogoBadge
import com.bririro.core.ui.image.rememberCrossfadeImageModel
import com.bririro.core.ui.interaction.mouseClickable
import com.bririro.core.ui.interaction.rememberTvInteractionSounds
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Episode
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series
import com.bririro.domain.playback.archivePlaybackCapability
import com.bririro.domain.util.isPlaybackComplete

import java.util.Locale

// Fraction of the program that has elapsed at nowMs, clamped to 0..1.
private fun channelProgressFraction(nowMs: Long, startTimeMs: Long, endTimeMs: Long): Float {
    val durationMs = endTimeMs - startTimeMs
    // A zero or negative span, where the end is not after the start, yields 0 rather than dividing
    // by zero or by a negative length.
    if (durationMs <= 0L) {
        return 0f
    }

    // For example, start 1000, end 3000 and now 2000 give 1000 / 2000 = 0.5. A now of 500 gives
    // -0.25, clamped to 0, and a now of 4000 gives 1.5, clamped to 1.
    return ((nowMs - startTimeMs).toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
}

/**
 * Non-interactive row layout for one channel; focus, clicks and overlays come from
 * LiveChannelRowSurface. The nowMs argument drives the progress bar, so the bar only moves when
 * the caller passes a newer time.
 */
@Composable
fun LiveChannelRowCard(
    channel: Channel,
    nowMs: Long,
    badge: String? = null,
    modifier: Modifier = Modifier,
    height: Dp = 68.dp
) {
    // The tiers nest: every compact height is also medium. With the 68dp default neither holds and
    // the widest artwork (52dp) is used. A height of 58dp is medium but not compact, giving 46dp
    // artwork and 6dp logo padding.
    val isCompact = height <= 56.dp
    val isMedium = height <= 60.dp
    val artworkWidth = when {
        isCompact -> 42.dp
        isMedium -> 46.dp
        else -> 52.dp
    }
    val rowHorizontalPadding = if (isMedium) 8.dp else 10.dp
    val rowVerticalPadding = if (isMedium) 5.dp else 6.dp
    val textSpacing = if (isMedium) 2.dp else 2.dp
    val artworkPadding = if (isCompact) 5.dp else if (isMedium) 6.dp else 8.dp
    val rowSpacing = if (isMedium) 8.dp else 10.dp
    val badgeSpacing = if (isMedium) 3.dp else 4.dp
    // Computed once per composition; it decides whether the catch-up pill is shown.
    val canBuildReplayCandidate = channel.archivePlaybackCapability().canBuildReplayCandidate
    // Clipping comes before background, so the fill follows the 18dp rounded corners, and the
    // fixed height bounds every child.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(AppColors.surfaceElevated)
            .fillMaxWidth()
            .height(height)
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = rowHorizontalPadding, vertical = rowVerticalPadding),
            horizontalArrangement = Arrangement.spacedBy(rowSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The logo slot takes the full row height at the tier width; the 12dp clip rounds the
            // badge's own background.
            Box(
                modifier = Modifier
                    .width(artworkWidth)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(12.dp))
            ) {
                ChannelLogoBadge(
                    channelName = channel.name,
                    logoUrl = channel.logoUrl,
                    modifier = Modifier.fillMaxSize(),
                    backgroundColor = AppColors.surfaceEmphasis,
                    contentPadding = PaddingValues(artworkPadding),
                    fallbackTextStyle = MaterialTheme.typography.titleLarge,
                    fallbackTextColor = AppColors.textSecondary
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(textSpacing)
            ) {
                // Compact rows drop the whole pill row to fit the height. Otherwise the live pill
                // always shows, followed in order by the optional badge, saved and catch-up pills.
                if (!isCompact) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(badgeSpacing),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        StatusPill(
                            label = stringResource(R.string.card_live_badge),
                            containerColor = AppColors.live
                        )
                        // A null or blank badge adds no pill at all rather than an empty one.
                        badge?.takeIf { it.isNotBlank() }?.let { trailingBadge ->
                            StatusPill(
                                label = trailingBadge,
                                containerColor = AppColors.surfaceEmphasis,
                                contentColor = AppColors.textPrimary
                            )
                        }
                        if (channel.isFavorite) {
                            StatusPill(
                                label = stringResource(R.string.badge_saved),
                                containerColor = AppColors.warning,
                                contentColor = Color.Black
                            )
                        }
                        if (canBuildReplayCandidate) {
                            StatusPill(
                                label = stringResource(R.string.badge_catch_up),
                                containerColor = AppColors.brand
                            )
                        }
                    }
                }
                Text(
                    text = buildString {
                        // Positive numbers are zero-padded to two digits, so 7 becomes "07  " and
                        // 123 stays "123  ". Zero becomes "--  ", and negative numbers get no
                        // prefix, only the name.
                        when {
                            channel.number.takeIf { it > 0 } != null -> {
                                append(channel.number.toString().padStart(2, '0'))
                                append("  ")
                            }
                            channel.number == 0 -> {
                                append("--  ")
                            }
                        }
                        append(channel.name)
                    },
                    style = if (isCompact) MaterialTheme.typography.bodyLarge else MaterialTheme.typography.titleSmall,
                    color = AppColors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // With a current program the title shows, plus the progress bar outside compact
                // rows. Without one, a muted no-schedule label takes their place.
                val program = channel.currentProgram
                if (program != null) {
                    Text(
                        text = program.title,
                        style = if (isCompact) MaterialTheme.typography.labelMedium else MaterialTheme.typography.bodySmall,
                        color = AppColors.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    if (!isCompact) {
                        // The progress lambda reads channelProgressFraction, so an out-of-order or
                        // finished program still yields a value within 0..1.
                        LinearProgressIndicator(
                            progress = {
                                channelProgressFraction(
                                    nowMs = nowMs,
                                    startTimeMs = program.startTime,
                                    endTimeMs = program.endTime
                                )
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(2.dp)
                                .clip(RoundedCornerShape(999.dp)),
                            color = AppColors.info,
                            trackColor = AppColors.surfaceEmphasis
                        )
                    }
                } else {
                    Text(
                        text = stringResource(R.string.label_no_schedule),
                        style = if (isCompact) MaterialTheme.typography.labelMedium else MaterialTheme.typography.bodySmall,
                        color = AppColors.textTertiary
                    )
                }
            }
        }
    }
}

/**
 * Interactive channel row used in lists. Its flags are independent: locked dims the card, moving
 * shows a pill only together with highlighted, and highlighted enlarges the row and thickens its
 * focus border.
 */
@Composable
fun LiveChannelRowSurface(
    channel: Channel,
    nowMs: Long,
    onClick: () -> Unit,
    badge: String? = null,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    locked: Boolean = false,
    moving: Boolean = false,
    highlighted: Boolean = false,
    height: Dp = 68.dp
) {
    // Remembers the previous focus state so the navigate sound plays only when focus is gained,
    // not on every focus event.
    var isFocused by remember { mutableStateOf(false) }
    val interactionSounds = rememberTvInteractionSounds()
    // The same requester is attached to the surface and passed to mouseClickable, so both refer to
    // this row.
    val focusRequester = remember { FocusRequester() }
    // Labels are resolved here in composition because the semantics block below isn't a composable
    // scope and can't call stringResource.
    val favoriteLabel = stringResource(R.string.a11y_favorite)
    val catchUpLabel = stringResource(R.string.a11y_catch_up_available)
    val lockedLabel = stringResource(R.string.a11y_locked)
    val canBuildReplayCandidate = channel.archivePlaybackCapability().canBuildReplayCandidate

    // The spoken parts are joined with ". ". A numbered channel uses the with-number template,
    // while number 0 or below falls back to the bare name. A blank program title is skipped, then
    // favorite and catch-up follow when they apply.
    val accessibilityText = buildString {
        val channelNumber = channel.number.takeIf { it > 0 }
        if (channelNumber != null) {
            append(stringResource(R.string.a11y_channel_with_number, channelNumber, channel.name))
        } else {
            append(channel.name)
        }
        val currentProgramTitle = channel.currentProgram?.title?.takeIf { it.isNotBlank() }
        if (currentProgramTitle != null) {
            append(". ")
            append(stringResource(R.string.a11y_now_playing, currentProgramTitle))
        }
        if (channel.isFavorite) {
            append(". ")
            append(favoriteLabel)
        }
        if (canBuildReplayCandidate) {
            append(". ")
            append(catchUpLabel)
        }
    }

    // Scale follows highlighted, not focus. The Surface pins its own focused scale to 1, so only
    // highlighting grows the row, to 1.06 through AppMotion.focusSpec.
    val focusScale = animateFloatAsState(
        targetValue = if (highlighted) 1.06f else 1f,
        animationSpec = AppMotion.focusSpec,
        label = "liveRowScale"
    )

    // The select sound and onClick run both from the Surface's own click and from mouseClickable.
    // The focused border is 4dp in the warning color when highlighted; otherwise it uses
    // FocusSpec's width and the focus color.
    Surface(
        onClick = {
            interactionSounds.playSelect()
            onClick()
        },
        modifier = modifier
            .focusRequester(focusRequester)
            .fillMaxWidth()
            .mouseClickable(focusRequester = focusRequester, onLongClick = onLongClick, onClick = {
                interactionSounds.playSelect()
                onClick()
            })
            .graphicsLayer {
                // The state is read inside the graphicsLayer block, so the animating scale updates
                // the layer without recomposing the row.
                scaleX = focusScale.value
                scaleY = focusScale.value
            }
            .semantics(mergeDescendants = true) {
                contentDescription = accessibilityText
                if (locked) {
                    stateDescription = lockedLabel
                }
            }
            .onFocusChanged {
                // Sound only on the unfocused-to-focused transition. The stored flag is updated
                // afterwards, so repeated focused events stay silent.
                if (it.isFocused && !isFocused) {
                    interactionSounds.playNavigate()
                }
                isFocused = it.isFocused
            },
        onLongClick = onLongClick,
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(16.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = AppColors.surfaceElevated,
            focusedContainerColor = AppColors.surfaceEmphasis
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(
                    width = if (highlighted) 4.dp else FocusSpec.borderWidth,
                    color = if (highlighted) AppColors.warning else AppColors.focus
                ),
                shape = RoundedCornerShape(16.dp)
            )
        )
    ) {
        // Children stack in order, so the locked dim, moving pill and star are drawn over the
        // card.
        Box {
            LiveChannelRowCard(
                channel = channel,
                nowMs = nowMs,
                badge = badge,
                modifier = Modifier.fillMaxWidth(),
                height = height
            )
            // The card stays composed underneath. The overlay covers it with the hero color at
            // 0.82 alpha and centers a locked pill.
            if (locked) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppColors.heroBottom.copy(alpha = 0.82f)),
                    contentAlignment = Alignment.Center
                ) {
                    StatusPill(
                        label = stringResource(R.string.home_locked_short),
                        containerColor = AppColors.surfaceEmphasis,
                        contentColor = AppColors.textPrimary
                    )
                }
            }
            // The moving pill needs both flags, so an unhighlighted moving row looks like a normal
            // one.
            if (moving && highlighted) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(12.dp)
                ) {
                    StatusPill(
                        label = stringResource(R.string.badge_moving),
                        containerColor = AppColors.warning,
                        contentColor = Color.Black
                    )
                }
            }
            // The star is hidden while locked or moving, so it never shares the top-end corner
            // with the moving pill or sits on the dim layer. It also appears in compact rows,
            // where the saved pill is missing.
            if (!locked && !moving && channel.isFavorite) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(10.dp)
                        .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(4.dp))
                        .padding(4.dp)
                ) {
                    // No description, since the favorite state is already spoken through
                    // accessibilityText.
                    Icon(
                        Icons.Default.Star,
                        contentDescription = null,
                        modifier = Modifier.size(11.dp),
                        tint = AppColors.warning
                    )
                }
            }
        }
    }
}

/**
 * Movie year becomes the supporting label, and PosterCard hides it when it is null or blank.
 */
@Composable
fun MoviePosterCard(
    movie: Movie,
    modifier: Modifier = Modifier
) {
    PosterCard(
        posterUrl = movie.posterUrl,
        label = movie.name,
        supportingLabel = movie.year,
        modifier = modifier
    )
}

@Composable
fun SeriesPosterCard(
    series: Series,
    modifier: Modifier = Modifier
) {
    // Release date is preferred and genre is used only when the date is null. A blank date is kept
    // and then hidden by PosterCard, so genre does not replace it.
    PosterCard(
        posterUrl = series.posterUrl,
        label = series.name,
        supportingLabel = series.releaseDate ?: series.genre,
        modifier = modifier
    )
}

/**
 * Episode row whose thumbnail width follows the screen width. A progress bar is added beneath it
 * only for partly watched episodes.
 */
@Composable
fun EpisodeRowCard(
    episode: Episode,
    modifier: Modifier = Modifier,
    fallbackCoverUrl: String? = null
) {
    // Screens narrower than 700dp get a 124dp thumbnail instead of 164dp.
    val compact = LocalConfiguration.current.screenWidthDp.dp < 700.dp
    val thumbnailWidth = if (compact) 124.dp else 164.dp
    // Seconds become milliseconds to match watchProgress; for example 1500 s becomes 1,500,000 ms.
    val durationMs = episode.durationSeconds * 1000L
    // The bar needs more than 5 s watched, a known positive duration, and progress that
    // isPlaybackComplete does not treat as finished. With 1,500,000 ms, 3,000 ms watched hides it,
    // while 600,000 ms shows it at 0.4.
    val showProgress = episode.watchProgress > 5_000L && durationMs > 0L && !episode.watchProgress.isPlaybackComplete(durationMs)
    // A blank episode cover counts as missing, so the fallback URL is used; the fallback itself is
    // not checked for blankness.
    val coverUrl = episode.coverUrl?.takeIf { it.isNotBlank() } ?: fallbackCoverUrl
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(AppColors.surfaceElevated)
            .padding(16.dp)
    ) {
        Column {
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .width(thumbnailWidth)
                        .aspectRatio(16f / 9f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(AppColors.surfaceEmphasis),
                    contentAlignment = Alignment.Center
                ) {
                    // The episode label is drawn first, and the cover, when present, is drawn over
                    // it with crop scaling.
                    Text(
                        text = stringResource(R.string.label_episode, episode.episodeNumber),
                        style = MaterialTheme.typography.titleMedium,
                        color = AppColors.textSecondary
                    )
                    if (coverUrl != null) {
                        AsyncImage(
                            model = coverUrl,
                            contentDescription = episode.title,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        text = episode.title,
                        style = MaterialTheme.typography.titleMedium,
                        color = AppColors.textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // A null duration is passed to the strip as an empty string.
                    ContentMetadataStrip(
                        items = listOf(
                            stringResource(R.string.label_episode_full, episode.episodeNumber),
                            episode.duration ?: ""
                        )
                    )
                    // Only a non-blank plot adds a text line, capped at two lines.
                    episode.plot?.takeIf { it.isNotBlank() }?.let { plot ->
                        Text(
                            text = plot,
                            style = MaterialTheme.typography.bodySmall,
                            color = AppColors.textSecondary,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
            if (showProgress) {
                // The fraction is clamped to 0..1; durationMs is known positive here because
                // showProgress required it.
                LinearProgressIndicator(
                    progress = { (episode.watchProgress.toFloat() / durationMs).coerceIn(0f, 1f) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .height(3.dp),
                    color = AppColors.brand,
                    trackColor = AppColors.surfaceEmphasis
                )
            }
        }
    }
}

/**
 * Shared poster layout. It shows a letter placeholder until the image loads, then adds a bottom
 * gradient with the title and an optional supporting line.
 */
@Composable
private fun PosterCard(
    posterUrl: String?,
    label: String,
    supportingLabel: String?,
    modifier: Modifier = Modifier
) {
    val posterShape = RoundedCornerShape(12.dp)
    // Both flags are keyed on posterUrl, so a new URL resets them and the letter returns until the
    // new image succeeds.
    var imageLoaded by remember(posterUrl) { mutableStateOf(false) }
    var imageFailed by remember(posterUrl) { mutableStateOf(false) }
    // The initial letter stays visible until the poster has loaded successfully.
    val canShowPosterImage = !posterUrl.isNullOrBlank() && imageLoaded && !imageFailed

    Box(
        modifier = modifier
            .clip(posterShape)
            .background(AppColors.surfaceEmphasis)
    ) {
        // The letter stays after a failed load, because imageFailed keeps canShowPosterImage
        // false. An empty label gives an empty placeholder.
        if (!canShowPosterImage) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Locale.ROOT keeps uppercasing independent of the device locale.
                Text(
                    text = label.take(1).uppercase(Locale.ROOT),
                    style = MaterialTheme.typography.titleLarge,
                    color = AppColors.textSecondary
                )
            }
        }
        // The image is composed even while the letter shows, since its onSuccess callback is what
        // flips the letter off. Fit scaling can leave margins showing the background color.
        if (!posterUrl.isNullOrBlank()) {
            AsyncImage(
                model = rememberCrossfadeImageModel(posterUrl),
                contentDescription = label,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(posterShape),
                onSuccess = { imageLoaded = true },
                onError = { imageFailed = true },
                contentScale = ContentScale.Fit
            )
        }
        // The gradient darkens the lower 52% of the card, the area behind the label column.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.52f)
                .align(Alignment.BottomCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, AppColors.heroBottom)
                    )
                )
        )
        // The title may wrap to two lines; the supporting line is limited to one and omitted when
        // null or blank.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = AppColors.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            supportingLabel?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.labelSmall,
                    color = AppColors.textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
