/*
 * Draws the time ruler above the live guide grid. A pure helper turns the window into
 * epoch-millisecond marker times at fixed steps, and the composable places a formatted label and
 * tick for each marker at a proportional offset. It also draws a now-line when the current time
 * falls inside the window. The marker list is remembered per window and step, while the now
 * position is recomputed on every recomposition, and the whole ruler scrolls horizontally through
 * the caller's ScrollState.
 */
package com.bririro.feature.live.presentation.epg

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.feature.live.presentation.time.LocalLiveTimeFormat
import com.bririro.feature.live.presentation.time.createLiveTimeFormatter
import java.time.Instant
import java.time.ZoneId

/**
 * Thirty minutes in milliseconds, which is 1,800,000.
 */
internal const val LIVE_GUIDE_MARKER_STEP_MS = 30L * 60L * 1000L

/**
 * The first marker can fall before windowStart, and windowEnd is always the last entry. For
 * example, a window from 10:10 to 11:15 with 30-minute steps gives 10:00, 10:30, 11:00, and then
 * 11:15 is appended. markerStepMs must be non-zero because it is the divisor of the modulo.
 */
internal fun liveGuideTimelineMarkers(
    windowStart: Long,
    windowEnd: Long,
    markerStepMs: Long = LIVE_GUIDE_MARKER_STEP_MS
): List<Long> {
    // Align the first marker to a step boundary at or before the window start.
    val first = windowStart - (windowStart % markerStepMs)
    return buildList {
        var marker = first
        while (marker <= windowEnd) {
            add(marker)
            marker += markerStepMs
        }
        // This check stops windowEnd from being added twice when it lands on a step boundary, such
        // as an 11:00 end.
        if (lastOrNull() != windowEnd) {
            add(windowEnd)
        }
    }
}

@Composable
internal fun LiveGuideTimelineHeader(
    windowStart: Long,
    windowEnd: Long,
    leadingWidth: Dp,
    gutterWidth: Dp,
    labelWidth: Dp,
    timelineWidth: Dp,
    markerStepMs: Long = LIVE_GUIDE_MARKER_STEP_MS,
    scrollState: ScrollState
) {
    val now = currentLiveGuideNow()
    val timeFormat = LocalLiveTimeFormat.current
    // The formatter is rebuilt only when the time format setting changes.
    val timeFormatter = remember(timeFormat) { createLiveTimeFormatter(timeFormat) }
    // This has no remember key, so the zone is read once and stays fixed for as long as the header
    // remains in composition.
    val zoneId = remember { ZoneId.systemDefault() }
    // Clamping to at least 1 ms keeps the fraction divisions below finite when the window is empty
    // or reversed.
    val windowDuration = (windowEnd - windowStart).coerceAtLeast(1L).toFloat()
    // For example, a 10:00 to 12:00 window with now at 10:30 gives 0.25.
    val markerProgress = ((now.coerceIn(windowStart, windowEnd) - windowStart).toFloat() / windowDuration).coerceIn(0f, 1f)
    val markers = remember(windowStart, windowEnd, markerStepMs) {
        liveGuideTimelineMarkers(windowStart, windowEnd, markerStepMs)
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        // Skipping both widths makes the ruler start where the timeline column begins.
        Spacer(modifier = Modifier.width(leadingWidth + gutterWidth))
        Column(
            modifier = Modifier.width(labelWidth),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .width(labelWidth)
                    .height(20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The fixed width is capped by the labelWidth box, so the visible viewport is
                // labelWidth wide. horizontalScroll then lets the full timelineWidth content
                // scroll beneath that viewport.
                Row(
                    modifier = Modifier
                        .width(timelineWidth)
                        .horizontalScroll(scrollState),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Box(
                        modifier = Modifier
                            .width(timelineWidth)
                            .height(20.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Every marker is a separate child of the same Box and is positioned by
                        // start padding, so labels can overlap. A marker that falls before
                        // windowStart is clamped to fraction 0 and drawn at the left edge.
                        markers.forEach { marker ->
                            val markerFraction = ((marker - windowStart).toFloat() / windowDuration).coerceIn(0f, 1f)
                            // For example, a 1300 dp timeline with a fraction of 0.5 puts the
                            // label 650 dp from the start.
                            val markerOffset = timelineWidth * markerFraction
                            Column(
                                modifier = Modifier.padding(start = markerOffset),
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    text = timeFormatter.format(
                                        Instant.ofEpochMilli(marker).atZone(zoneId)
                                    ),
                                    color = onSurfaceDim,
                                    style = MaterialTheme.typography.labelSmall
                                )
                                // This draws a faint 1 dp tick under each label, aligned with the
                                // label's start edge.
                                Box(
                                    modifier = Modifier
                                        .width(1.dp)
                                        .height(8.dp)
                                        .background(Color.White.copy(alpha = 0.16f))
                                )
                            }
                        }
                        // The explicit range check is needed because markerProgress is clamped,
                        // and without this check an out-of-window now would be pinned to one of
                        // the edges.
                        if (windowStart <= now && now <= windowEnd) {
                            // fillMaxHeight stretches the now-line over the 20 dp ruler box.
                            Box(
                                modifier = Modifier
                                    .padding(start = timelineWidth * markerProgress)
                                    .width(2.dp)
                                    .fillMaxHeight()
                                    .background(primary)
                            )
                        }
                    }
                }
            }
        }
    }
}
