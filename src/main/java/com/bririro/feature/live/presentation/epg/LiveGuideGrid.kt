/*
 * Lays out a program guide as a grid: a header of time markers above one row per channel, with a
 * fixed channel rail beside a timeline. The header and every row share one horizontal scroll
 * state, so they scroll sideways together. A helper finds the row of the channel to focus first.
 * The grid scrolls near that row and requests focus once the row is loaded. Rows near the end of
 * the list ask for more channels, and each row finds its programs by the channel's guide key.
 */
package com.bririro.feature.live.presentation.epg

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program
import com.bririro.feature.live.presentation.model.guideLookupKey
import kotlinx.coroutines.delay

/**
 * Finds the row index of the requested channel, or of the first channel when none is requested,
 * and falls back to 0. Example: ids [5, 9, 12] with request 12 gives 2, and request 7 gives 0.
 */
internal fun liveGuideInitialFocusIndex(
    channels: List<Channel>,
    initialFocusedChannelId: Long?
): Int {
    // An empty list with no requested id returns 0 here, before any search.
    val focusTargetId = initialFocusedChannelId ?: channels.firstOrNull()?.id ?: return 0
    return channels.indexOfFirst { it.id == focusTargetId }.takeIf { it >= 0 } ?: 0
}

@Composable
internal fun LiveGuideGrid(
    modifier: Modifier = Modifier,
    channels: List<Channel>,
    favoriteChannelIds: Set<Long>,
    programsByChannel: Map<String, List<Program>>,
    guideWindowStart: Long,
    guideWindowEnd: Long,
    density: GuideDensity,
    labels: LiveGuideGridLabels,
    transparentOverlay: Boolean = false,
    initialFocusedChannelId: Long? = null,
    onChannelClick: (Channel) -> Unit,
    onChannelLongClick: ((Channel, Program?) -> Unit)? = null,
    onProgramClick: (Channel, Program) -> Unit,
    onChannelFocused: (Channel, Program?, Boolean) -> Unit,
    onProgramFocused: (Channel, Program?, Boolean) -> Unit,
    onRequestMoreChannels: () -> Unit = {}
) {
    val channelRailWidth = 180.dp
    val gap = 4.dp
    // Denser settings give shorter rows: 38, 44 or 52 dp.
    val rowHeight = when (density) {
        GuideDensity.COMPACT -> 38.dp
        GuideDensity.COMFORTABLE -> 44.dp
        GuideDensity.CINEMATIC -> 52.dp
    }
    // This one state is handed to the header and to every row, which keeps their timelines
    // aligned.
    val horizontalScrollState = rememberScrollState()
    val verticalListState = rememberLazyListState()
    // Is null only when nothing is requested and the list is empty.
    val effectiveInitialFocusedChannelId = initialFocusedChannelId ?: channels.firstOrNull()?.id
    // A new requester is created whenever the target channel changes.
    val initialFocusRequester = remember(effectiveInitialFocusedChannelId) { FocusRequester() }
    val initialFocusIndex = remember(channels, effectiveInitialFocusedChannelId) {
        liveGuideInitialFocusIndex(channels, effectiveInitialFocusedChannelId)
    }

    // Is false while the list is empty or the target is not yet among the loaded channels.
    val initialFocusTargetLoaded = channels.any { it.id == effectiveInitialFocusedChannelId }
    // Keyed on whether the target channel is loaded, not the list, so the scroll and focus run
    // once the target's row exists, and not again as more channels load.
    LaunchedEffect(initialFocusTargetLoaded, effectiveInitialFocusedChannelId) {
        if (!initialFocusTargetLoaded) return@LaunchedEffect
        val initialIndex = initialFocusIndex
        // Scrolls to two rows above the target, so the target does not sit flush at the top.
        // Example: index 5 scrolls to 3, and index 1 scrolls to 0.
        val targetIndex = maxOf(initialIndex - 2, 0)
        verticalListState.scrollToItem(index = targetIndex)
        // Waits so the target row, composed after the scroll, has its requester attached when
        // focus is requested.
        delay(140)
        initialFocusRequester.requestFocus()
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 2.dp)) {
        // Takes the width right of the rail and gap, but never less than 640 dp. Example: maxWidth
        // 1000 dp gives 816 dp.
        val timelineViewportWidth = (maxWidth - channelRailWidth - gap).coerceAtLeast(640.dp)
        // The viewport shows three hours of the guide window.
        val timelineSpanMillis = 3 * 60 * 60_000L
        // Scales the viewport width by the window length over three hours; the length is held at
        // least 1 ms. Example: a six-hour window with an 816 dp viewport gives 1632 dp.
        val measuredTotalTimelineWidth = timelineViewportWidth * ((guideWindowEnd - guideWindowStart).coerceAtLeast(1L).toFloat() / timelineSpanMillis)
        // The timeline is never narrower than the viewport, so a 90-minute window (408 dp) still
        // gets 816 dp.
        val totalTimelineWidth = if (measuredTotalTimelineWidth <= timelineViewportWidth) timelineViewportWidth else measuredTotalTimelineWidth

        Column(modifier = Modifier.fillMaxSize()) {
            // The header draws a marker every 30 minutes across the same total width the rows use.
            LiveGuideTimelineHeader(
                windowStart = guideWindowStart,
                windowEnd = guideWindowEnd,
                leadingWidth = channelRailWidth,
                gutterWidth = gap,
                labelWidth = timelineViewportWidth,
                timelineWidth = totalTimelineWidth,
                markerStepMs = 30 * 60_000L,
                scrollState = horizontalScrollState
            )

            Spacer(modifier = Modifier.height(4.dp))

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = verticalListState,
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Every row has the same content type, so row compositions can be reused while
                // scrolling.
                itemsIndexed(
                    channels,
                    key = { index, channel -> liveEpgChannelKey(channel, index) },
                    contentType = { _, _ -> "epg_channel" }
                ) { index, channel ->
                    // Ask for more channels once the row is within the last 15 entries.
                    if (index >= channels.size - 15) {
                        // Each row in the tail runs this on entering composition and again
                        // whenever the list size changes. Several rows can fire for the same size,
                        // so the callback gets repeated calls. With 100 channels, rows 85 to 99
                        // qualify; with fewer than 15, every row does.
                        LaunchedEffect(channels.size) {
                            onRequestMoreChannels()
                        }
                    }

                    // A channel with no guide key, or no entry in the map, gets an empty program
                    // list.
                    val rowPrograms = channel.guideLookupKey()?.let(programsByChannel::get).orEmpty()
                    val isFavorite = channel.id in favoriteChannelIds
                    // Is passed to both focus callbacks so callers can tell a focus in the top row
                    // apart.
                    val isFirstRow = index == 0

                    LiveGuideGridRow(
                        channel = channel,
                        isFavorite = isFavorite,
                        programs = rowPrograms,
                        windowStart = guideWindowStart,
                        windowEnd = guideWindowEnd,
                        channelWidth = channelRailWidth,
                        spacerWidth = gap,
                        railWidth = timelineViewportWidth,
                        minuteWidth = totalTimelineWidth,
                        density = density,
                        isHighlighted = transparentOverlay,
                        rowHeight = rowHeight,
                        timeStep = 30 * 60_000L,
                        scrollState = horizontalScrollState,
                        labels = labels,
                        requester = if (effectiveInitialFocusedChannelId != null && channel.id == effectiveInitialFocusedChannelId) {
                            initialFocusRequester
                        } else {
                            null
                        },
                        onChannelClick = { onChannelClick(channel) },
                        onNowPlaying = onChannelLongClick?.let { handler -> { program: Program? -> handler(channel, program) } },
                        onChannelFocused = { program: Program? -> onChannelFocused(channel, program, isFirstRow) },
                        onProgramClick = { program: Program -> onProgramClick(channel, program) },
                        onProgramFocused = { program: Program -> onProgramFocused(channel, program, isFirstRow) }
                    )
                }
            }
        }
    }
}
