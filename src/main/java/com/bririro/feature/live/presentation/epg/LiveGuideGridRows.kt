/*
 * Renders one row of a TV program guide: a focusable channel cell on the left and a horizontally
 * scrolled timeline on the right, where each program is a clickable block placed by its time.
 * LiveGuideGridRow uses liveCurrentProgramAt to find the program airing now and shows it in the
 * channel cell. It then draws grid lines and one LiveGuideProgramItem per program inside a box
 * minuteWidth wide. Both composables map a time to a horizontal position the same way: (time -
 * windowStart) / (windowEnd - windowStart) × minuteWidth, clamped to 0..1. Focus callbacks fire
 * only when focus arrives, which is tracked by a local hasFocus flag.
 */
package com.bririro.feature.live.presentation.epg

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.image.ChannelLogoBadge
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.focusBorder
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.core.ui.theme.textPrimary
import com.bririro.core.ui.theme.textSecondary
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program
import com.bririro.domain.playback.archivePlaybackCapability
import com.bririro.feature.live.presentation.time.LocalLiveTimeFormat
import com.bririro.feature.live.presentation.time.createLiveTimeFormatter
import java.time.Instant
import java.time.ZoneId
import kotlin.math.abs

/**
 * Returns the first program whose half-open range [startTime, endTime) contains now, or null if
 * there is none, including for an empty list. Because the end is excluded, a program from 10:00 to
 * 11:00 matches at 10:59 but not at 11:00, so back-to-back programs never both match; if programs
 * overlap, list order decides.
 */
internal fun List<Program>.liveCurrentProgramAt(now: Long): Program? =
    firstOrNull { program ->
        now in program.startTime until program.endTime
    }

/**
 * Lays out the whole row. The channel cell has fixed widths and the rail scrolls. Clicks and focus
 * on the channel cell and on each program block go to the separate callbacks.
 */
@Composable
internal fun LiveGuideGridRow(
    channel: Channel,
    isFavorite: Boolean,
    programs: List<Program>,
    windowStart: Long,
    windowEnd: Long,
    channelWidth: Dp,
    spacerWidth: Dp,
    railWidth: Dp,
    minuteWidth: Dp,
    density: GuideDensity,
    isHighlighted: Boolean,
    rowHeight: Dp,
    timeStep: Long,
    scrollState: ScrollState,
    labels: LiveGuideGridLabels,
    requester: FocusRequester? = null,
    onChannelClick: () -> Unit,
    onNowPlaying: ((Program?) -> Unit)? = null,
    onChannelFocused: (Program?) -> Unit,
    onProgramClick: (Program) -> Unit,
    onProgramFocused: (Program) -> Unit
) {
    // Mirrors whether the channel cell is focused; it drives the focus-callback check, the name
    // color and the marquee.
    var hasFocus by remember { mutableStateOf(false) }
    val now = currentLiveGuideNow()
    // Keying on now recomputes the airing program whenever the value from currentLiveGuideNow
    // changes, not only when the list changes.
    val currentProgram = remember(programs, now) {
        derivedStateOf { programs.liveCurrentProgramAt(now) }
    }
    // When replay is possible, the badge below shows the archive label even for a favorite
    // channel.
    val canBuildReplayCandidate = channel.archivePlaybackCapability().canBuildReplayCandidate
    // Clamped to at least 1 ms so the ratio divisions never divide by zero when windowEnd is not
    // after windowStart.
    val windowDurationMs = (windowEnd - windowStart).coerceAtLeast(1L)
    val verticalPadding = when (density) {
        GuideDensity.COMPACT -> 3.dp
        GuideDensity.COMFORTABLE -> 4.dp
        GuideDensity.CINEMATIC -> 5.dp
    }
    val logoSize = when (density) {
        GuideDensity.COMPACT -> 22.dp
        GuideDensity.COMFORTABLE -> 24.dp
        GuideDensity.CINEMATIC -> 26.dp
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(rowHeight),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Long press falls back to the program starting closest to now when nothing is airing.
        val onLongClick = onNowPlaying?.let { onNowPlayingClick ->
            remember(currentProgram, programs, now, onNowPlayingClick) {
                {
                    // If nothing is airing, this picks the program with the smallest distance
                    // between its start and now. For example, with programs at 9:00 and 9:30 and
                    // now at 9:20, the 9:30 one wins (10 min against 20). With an empty list the
                    // callback receives null. onLongClick stays null when onNowPlaying is absent,
                    // so the cell gets no long-press action.
                    onNowPlayingClick(
                        currentProgram.value ?: programs.minByOrNull { abs(it.startTime - now) }
                    )
                }
            }
        }
        // The requester is attached only when one is passed, which lets the caller move focus to
        // this row's channel cell.
        val channelFocusModifier = Modifier
            .width(channelWidth)
            .fillMaxHeight()
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onFocusChanged {
                // The callback runs only on the change from unfocused to focused, because hasFocus
                // is still the old value when it is checked and is updated afterwards.
                if (it.isFocused && !hasFocus) onChannelFocused(currentProgram.value)
                hasFocus = it.isFocused
            }

        TvClickableSurface(
            onClick = onChannelClick,
            modifier = channelFocusModifier,
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(8.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = if (isHighlighted) surfaceElevated.copy(alpha = 0.62f) else surfaceElevated,
                focusedContainerColor = if (isHighlighted) surfaceHighlight.copy(alpha = 0.88f) else surfaceHighlight
            ),
            border = ClickableSurfaceDefaults.border(
                focusedBorder = Border(
                    border = BorderStroke(2.dp, focusBorder),
                    shape = RoundedCornerShape(8.dp)
                )
            ),
            onLongClick = onLongClick
        ) {
            Row(
                modifier = Modifier
                    .padding(
                        horizontal = 7.dp,
                        vertical = verticalPadding
                    )
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ChannelLogoBadge(
                    channelName = channel.name,
                    logoUrl = channel.logoUrl,
                    modifier = Modifier
                        .width(logoSize)
                        .height(logoSize),
                    shape = RoundedCornerShape(6.dp)
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The number is prefixed only when it is positive: 5 gives "5. News", while 0
                    // or a negative number shows the name alone.
                    Text(
                        text = if (channel.number > 0) "${channel.number}. ${channel.name}" else channel.name,
                        style = MaterialTheme.typography.labelLarge,
                        color = if (hasFocus) textPrimary else onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = if (hasFocus) {
                            // While focused, the name scrolls with no effective end, which lets
                            // long names be read; unfocused, it is cut with an ellipsis.
                            Modifier.basicMarquee(
                                iterations = Int.MAX_VALUE,
                                repeatDelayMillis = 1200,
                                initialDelayMillis = 900,
                                velocity = 24.dp
                            )
                        } else {
                            Modifier
                        }
                    )
                    // Shows the title of the program airing now, or the no-schedule label when
                    // liveCurrentProgramAt found nothing.
                    Text(
                        text = currentProgram.value?.title ?: labels.noSchedule,
                        style = MaterialTheme.typography.labelSmall,
                        color = onSurfaceDim,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // One badge at most. It appears if the channel is a favorite or can replay, and
                // archive wins when both hold.
                if (isFavorite || canBuildReplayCandidate) {
                    Box(
                        modifier = Modifier
                            .background(
                                color = primary.copy(alpha = 0.16f),
                                shape = CircleShape
                            )
                            .padding(horizontal = 5.dp, vertical = 1.dp)
                    ) {
                        Text(
                            text = if (canBuildReplayCandidate) labels.archiveBadge else labels.favoriteBadge,
                            style = MaterialTheme.typography.labelSmall,
                            color = primary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.width(spacerWidth))

        // Clipping to the rounded shape keeps scrolled program blocks and grid lines from drawing
        // past the rail's corners.
        Box(
            modifier = Modifier
                .width(railWidth)
                .fillMaxHeight()
                .background(
                    if (isHighlighted) surfaceElevated.copy(alpha = 0.48f) else surfaceElevated,
                    RoundedCornerShape(8.dp)
                )
                .clip(RoundedCornerShape(8.dp))
        ) {
            // The timeline is minuteWidth wide and scrolls with the caller's scrollState, so rows
            // given the same state scroll together.
            Row(
                modifier = Modifier
                    .width(minuteWidth)
                    .horizontalScroll(scrollState),
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier.width(minuteWidth).fillMaxHeight()) {
                    // The first line is windowStart rounded down to a multiple of timeStep in
                    // epoch milliseconds, which is UTC-based. For example, with a window from
                    // 10:07 to 12:00 UTC and a 15-minute step, lines fall at 10:00, 10:15 … 12:00,
                    // with windowEnd included. timeStep must be positive: zero makes the % throw,
                    // and a negative step never ends the loop.
                    val gridTimeSteps = remember(windowStart, windowEnd, timeStep) {
                        buildList {
                            var cursor = windowStart - (windowStart % timeStep)
                            while (cursor <= windowEnd) {
                                add(cursor)
                                cursor += timeStep
                            }
                        }
                    }
                    gridTimeSteps.forEach { step ->
                        val ratio = ((step - windowStart).toFloat() / windowDurationMs.toFloat()).coerceIn(0f, 1f)
                        // Box children stack at the top-start corner, so the start padding acts as
                        // the line's x position. Program blocks use the same trick.
                        Box(
                            modifier = Modifier
                                .padding(start = minuteWidth * ratio)
                                .width(1.dp)
                                .fillMaxHeight()
                                .background(color = Color.White.copy(alpha = 0.08f))
                        )
                    }

                    // An empty list shows the no-schedule text centered across the timeline
                    // instead of any blocks.
                    if (programs.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(text = labels.noSchedule, color = onSurfaceDim)
                        }
                    } else {
                        // Remembering the per-program lambdas keeps them stable across
                        // recompositions until the program or handler changes.
                        programs.forEach { program ->
                            val onClick = remember(onProgramClick, program) { { onProgramClick(program) } }
                            val onFocused = remember(onProgramFocused, program) { { onProgramFocused(program) } }
                            LiveGuideProgramItem(
                                program = program,
                                density = density,
                                isHighlighted = isHighlighted,
                                windowStart = windowStart,
                                windowEnd = windowEnd,
                                minuteWidth = minuteWidth,
                                onClick = onClick,
                                onFocused = onFocused
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one program as a focusable block. It is offset and sized by the visible part of its time
 * range and styled by width, density, live state and focus.
 */
@Composable
internal fun LiveGuideProgramItem(
    program: Program,
    density: GuideDensity,
    isHighlighted: Boolean,
    windowStart: Long,
    windowEnd: Long,
    minuteWidth: Dp,
    onClick: () -> Unit,
    onFocused: () -> Unit
) {
    var hasFocus by remember { mutableStateOf(false) }
    val now = currentLiveGuideNow()
    // The same half-open rule as liveCurrentProgramAt, so a block counts as live from its start up
    // to, but not including, its end.
    val isLive = now in program.startTime until program.endTime
    val timeFormat = LocalLiveTimeFormat.current
    // The formatter is rebuilt only when the time-format setting changes.
    val timeFormatter = remember(timeFormat) { createLiveTimeFormatter(timeFormat) }
    // The zone is read once while this item stays composed; a system zone change shows up only
    // after it is composed again.
    val zone = remember { ZoneId.systemDefault() }
    val startTime = timeFormatter.format(Instant.ofEpochMilli(program.startTime).atZone(zone))
    val endTime = timeFormatter.format(Instant.ofEpochMilli(program.endTime).atZone(zone))

    val windowDurationMs = (windowEnd - windowStart).coerceAtLeast(1L)
    // The program is clipped to the window. For example, in a 10:00–12:00 window with minuteWidth
    // 960dp, a program from 9:30 to 10:30 gets visibleStart 10:00 and visibleEnd 10:30. That gives
    // startRatio 0 and widthRatio 0.25, so the block is 240dp wide at offset 0.
    val visibleStart = maxOf(program.startTime, windowStart)
    // Forcing the end at least 1 ms past the start keeps the width positive. A program that ends
    // before the window therefore still draws at the left edge, at the minimum width.
    val visibleEnd = minOf(program.endTime, windowEnd).coerceAtLeast(visibleStart + 1L)
    val startRatio = ((visibleStart - windowStart).toFloat() / windowDurationMs.toFloat()).coerceIn(0f, 1f)
    val widthRatio = ((visibleEnd - visibleStart).toFloat() / windowDurationMs.toFloat()).coerceIn(0f, 1f)
    val offset = minuteWidth * startRatio
    val minimumWidth = when (density) {
        GuideDensity.COMPACT -> 40.dp
        GuideDensity.COMFORTABLE -> 48.dp
        GuideDensity.CINEMATIC -> 56.dp
    }
    // Very short programs are widened to the density minimum so they stay focusable. At 960dp per
    // 120 minutes, a 5-minute program (40dp) becomes 48dp when the density is comfortable.
    val itemWidth = (minuteWidth * widthRatio).coerceAtLeast(minimumWidth)
    // Tiny implies narrow. At 960dp per 120 minutes, a 15-minute block (120dp) is narrow but not
    // tiny, while a 10-minute block (80dp) is tiny.
    val isNarrow = itemWidth < 148.dp
    val isTiny = itemWidth < 116.dp
    val itemEdgePadding = when (density) {
        GuideDensity.COMPACT -> 2.dp
        GuideDensity.COMFORTABLE -> 2.dp
        GuideDensity.CINEMATIC -> 3.dp
    }
    val itemVerticalPadding = when (density) {
        GuideDensity.COMPACT -> 2.dp
        GuideDensity.COMFORTABLE -> 3.dp
        GuideDensity.CINEMATIC -> 4.dp
    }
    // Narrower blocks get less side padding, leaving more room for the title.
    val itemHorizontalPadding = when {
        isTiny -> 5.dp
        isNarrow -> 6.dp
        else -> 8.dp
    }
    // Tiny blocks get the smallest title. Narrow blocks or compact density get the medium style,
    // and everything else gets the large one.
    val baseTitleStyle = when {
        isTiny -> MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, lineHeight = 11.sp)
        isNarrow || density == GuideDensity.COMPACT -> MaterialTheme.typography.labelMedium.copy(fontSize = 11.sp, lineHeight = 12.sp)
        else -> MaterialTheme.typography.labelLarge.copy(fontSize = 12.sp, lineHeight = 14.sp)
    }
    val subtitleStyle = when {
        isNarrow || density == GuideDensity.COMPACT -> MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, lineHeight = 10.sp)
        else -> MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, lineHeight = 11.sp)
    }

    TvClickableSurface(
        onClick = onClick,
        modifier = Modifier
            .padding(
                start = offset,
                top = itemEdgePadding,
                bottom = itemEdgePadding
            )
            .width(itemWidth)
            .fillMaxHeight()
            .onFocusChanged {
                if (it.isFocused && !hasFocus) onFocused()
                hasFocus = it.isFocused
            },
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = when {
                // Live takes precedence over row highlight for the resting color, and the
                // highlight only deepens the live tint. The focused color ignores live state.
                isLive && isHighlighted -> primary.copy(alpha = 0.28f)
                isLive -> primary.copy(alpha = 0.20f)
                isHighlighted -> surfaceElevated.copy(alpha = 0.54f)
                else -> surfaceElevated
            },
            focusedContainerColor = if (isHighlighted) surfaceHighlight.copy(alpha = 0.88f) else surfaceHighlight
        ),
        border = ClickableSurfaceDefaults.border(
            border = Border(
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.12f)),
                shape = RoundedCornerShape(8.dp)
            ),
            focusedBorder = Border(
                border = BorderStroke(2.dp, focusBorder),
                shape = RoundedCornerShape(8.dp)
            )
        )
    ) {
        Column(
            modifier = Modifier
                .padding(
                    horizontal = itemHorizontalPadding,
                    vertical = itemVerticalPadding
                )
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = program.title,
                style = baseTitleStyle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = when {
                    // Focus overrides the live color, so the focused block's title always uses
                    // textPrimary.
                    hasFocus -> textPrimary
                    isLive -> primary
                    else -> onSurface
                }
            )
            // Tiny blocks drop the time range and show only the title.
            if (!isTiny) {
                Text(
                    text = "$startTime - $endTime",
                    style = subtitleStyle,
                    color = if (hasFocus) textSecondary else onSurfaceDim,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
