/*
 * Draws a seek bar for on-demand playback, with a slider over a canvas of chapter start markers,
 * both scaled as fractions of duration. Playback position drives the slider until the user drags.
 * From then on, local drag state drives it, and each change reports scrubbing mode and a preview
 * position in milliseconds. When the drag ends, the callbacks run in this order: scrubbing off,
 * preview cleared with null, then a seek to the dragged position.
 */
package com.bririro.feature.playback.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.bririro.feature.playback.R
import com.bririro.player.PlayerChapter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun VodTimeline(
    chapters: List<PlayerChapter>,
    chapter: PlayerChapter?,
    position: Long,
    duration: Long,
    onSeekToPosition: (Long) -> Unit,
    onSetScrubbingMode: (Boolean) -> Unit,
    onSeekPreviewPositionChanged: (Long?) -> Unit,
    modifier: Modifier = Modifier
) {
    val progressLabel = stringResource(R.string.player_vod_timeline)
    // A floor of 1 ms keeps every division below from dividing by zero. A duration of 0 is treated
    // as 1, so any positive position then shows as full progress.
    val safeDuration = duration.coerceAtLeast(1L)
    // Holds the dragged fraction. It is only read while isDragging is true, so its starting 0 is
    // never shown before the first drag event.
    var sliderValue by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    // Position is clamped into range first: 30_000 of 120_000 gives 0.25, and a negative position
    // gives 0.
    val progressValue = position.coerceIn(0L, safeDuration).toFloat() / safeDuration
    // While scrubbing, the slider follows the user's drag instead of playback position
    val displayProgressValue = if (isDragging) sliderValue else progressValue

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(32.dp)
            .semantics { contentDescription = progressLabel }
    ) {
        // Chapter markers drawn behind the slider
        Canvas(modifier = Modifier.matchParentSize()) {
            val centerY = size.height / 2f
            // Each marker sits at its start time divided by duration, clamped to the track, so a
            // chapter starting past the end lands on the right edge.
            chapters.forEach { markerChapter ->
                val fraction = (markerChapter.startTimeMs.toFloat() / safeDuration).coerceIn(0f, 1f)
                // Chapters are matched by index, so when there is no current chapter, no marker is
                // enlarged.
                val selected = chapter?.index == markerChapter.index
                drawCircle(
                    color = if (selected) Color.White else Color.White.copy(alpha = 0.72f),
                    radius = (if (selected) 5.dp else 3.dp).toPx(),
                    center = Offset(size.width * fraction, centerY)
                )
            }
        }

        // Each change maps the fraction back to milliseconds for the preview (0.5 of 120_000 gives
        // 60_000), and scrubbing mode is sent again on every change.
        Slider(
            value = displayProgressValue,
            onValueChange = { fraction ->
                sliderValue = fraction
                isDragging = true
                onSetScrubbingMode(true)
                onSeekPreviewPositionChanged((fraction * safeDuration).toLong())
            },
            onValueChangeFinished = {
                val targetPosition = (sliderValue * safeDuration).toLong().coerceIn(0L, safeDuration)
                onSetScrubbingMode(false)
                onSeekPreviewPositionChanged(null)
                onSeekToPosition(targetPosition)
                isDragging = false
            },
            modifier = Modifier.matchParentSize(),
            colors = SliderDefaults.colors(
                thumbColor = Color.White,
                activeTrackColor = Color.White,
                inactiveTrackColor = Color.White.copy(alpha = 0.24f)
            ),
            thumb = {
                Box(
                    modifier = Modifier
                        .size(12.dp)
                        .background(Color.White, CircleShape)
                )
            },
            track = { sliderState ->
                SliderDefaults.Track(sliderState = sliderState)
            }
        )
    }
}
