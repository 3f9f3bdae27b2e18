package com.bririro.feature.live.presentation.epg

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.SurfaceDefaults
import androidx.tv.material3.Text

import com.bririro.core.ui.interaction.TvButton
import com.bririro.core.ui.theme.accentRed
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program
import com.bririro.feature.live.presentation.time.LocalLiveTimeFormat
import com.bririro.feature.live.presentation.time.createLiveTimeFormat

import java.util.Date

/**
 * Shows one guide program in a modal with its title, channel and time range, an optional provider
 * tag, a live progress bar and a row of action buttons; each nullable callback hides its button
 * when null, and the extra button needs both extraLabel and onExtraAction to be non-null.
 */
@Composable
fun LiveCompactGuideProgramDialog(
    channel: Channel,
    program: Program,
    providerLabel: String,
    nowMillis: Long,
    labels: LiveCompactGuideProgramLabels,
    onDismiss: () -> Unit,
    onWatchLive: () -> Unit,
    onWatchArchive: (() -> Unit)?,
    extraLabel: String?,
    onExtraAction: (() -> Unit)?,
    onScheduleRecording: (() -> Unit)?,
    onScheduleDailyRecording: (() -> Unit)?,
    onScheduleWeeklyRecording: (() -> Unit)?
) {
    val appTimeFormat = LocalLiveTimeFormat.current
    // Keyed on the ambient setting, so the formatter is built once and rebuilt only when
    // LocalLiveTimeFormat changes, not on every recomposition.
    val timeFormat = remember(appTimeFormat) {
        createLiveTimeFormat(appTimeFormat)
    }
    // Attached to the Watch live button below, so that button is the one that receives initial
    // focus.
    val focusRequester = remember { FocusRequester() }
    // The keys reset the details toggle to collapsed whenever the dialog is reused for a program
    // with a different start, end or title; rememberSaveable also keeps the state across
    // configuration changes.
    var showDetails by rememberSaveable(program.startTime, program.endTime, program.title) { mutableStateOf(false) }

    // Keyed on Unit, so focus is requested once when the dialog enters composition and is not
    // requested again on later recompositions.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    LiveCompactGuideModal(onDismiss = onDismiss) {
        // Width is held between 420 and 640 dp; the modal box centres it on screen.
        Surface(
            modifier = Modifier.widthIn(min = 420.dp, max = 640.dp),
            shape = RoundedCornerShape(20.dp),
            colors = SurfaceDefaults.colors(containerColor = surfaceElevated)
        ) {
            // Scrolling lets the expanded description plus up to eight buttons fit on short
            // screens without clipping.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Text(
                    text = program.title,
                    style = MaterialTheme.typography.headlineSmall,
                    color = onSurface,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Builds the subtitle line, for example number 7, name News and a 20:00 to 21:00
                // slot give "7. News  |  20:00 - 21:00", with the times rendered by timeFormat.
                Text(
                    text = buildString {
                        // Numbers of zero or below are treated as absent and skipped along with
                        // their ". " separator.
                        if (channel.number > 0) append("${channel.number}. ")
                        append("${channel.name}  |  ")
                        append(timeFormat.format(Date(program.startTime)))
                        append(" - ")
                        append(timeFormat.format(Date(program.endTime)))
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    color = onSurfaceDim,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // A blank providerLabel, including whitespace only, omits this line entirely
                // rather than leaving an empty gap.
                if (providerLabel.isNotBlank()) {
                    Text(
                        text = providerLabel,
                        style = MaterialTheme.typography.labelMedium,
                        color = primary
                    )
                }
                // The bar appears only while the program is airing, with start inclusive and end
                // exclusive; this also guarantees endTime is greater than startTime, so the
                // division below never divides by zero.
                if (nowMillis < program.endTime && program.startTime <= nowMillis) {
                    // Progress is the elapsed share of the slot, e.g. start 1000, end 5000 and now
                    // 2000 give 1000 / 4000 = 0.25; coerceIn clamps the result to 0..1.
                    LinearProgressIndicator(
                        progress = {
                            val total = (program.endTime - program.startTime).toFloat()
                            val elapsed = (nowMillis - program.startTime).toFloat()
                            (elapsed / total).coerceIn(0f, 1f)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.dp),
                        color = primary,
                        trackColor = surfaceHighlight
                    )
                }

                // Hidden until the details toggle is pressed; a blank description falls back to
                // labels.noInfo and is cut off after six lines.
                if (showDetails) {
                    Text(
                        text = program.description.ifBlank { labels.noInfo },
                        style = MaterialTheme.typography.bodyMedium,
                        color = onSurface,
                        maxLines = 6,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // Buttons share focusedScale = 1f, so focus does not enlarge them and the
                // full-width column keeps a steady layout.
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    TvButton(
                        onClick = onWatchLive,
                        scale = ButtonDefaults.scale(focusedScale = 1f),
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester)
                    ) {
                        Text(labels.watchLive)
                    }

                    // Present only when an archive callback is supplied; its primary colour sets
                    // it apart from the live button above.
                    onWatchArchive?.let { archiveAction ->
                        TvButton(
                            onClick = archiveAction,
                            scale = ButtonDefaults.scale(focusedScale = 1f),
                            colors = ButtonDefaults.colors(
                                containerColor = primary,
                                contentColor = Color.White
                            ),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(labels.watchArchive)
                        }
                    }

                    // Both values are checked because the label and the action come in separately;
                    // if either is null the button is not shown.
                    if (extraLabel != null && onExtraAction != null) {
                        TvButton(
                            onClick = onExtraAction,
                            scale = ButtonDefaults.scale(focusedScale = 1f),
                            colors = ButtonDefaults.colors(
                                containerColor = surfaceHighlight,
                                contentColor = onSurface
                            ),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(extraLabel)
                        }
                    }

                    // Each recording button runs its action and then calls onDismiss, so the
                    // dialog closes after scheduling; the watch and extra buttons pass their
                    // callbacks straight through and leave closing to the caller.
                    onScheduleRecording?.let { action ->
                        TvButton(
                            onClick = {
                                action()
                                onDismiss()
                            },
                            scale = ButtonDefaults.scale(focusedScale = 1f),
                            colors = ButtonDefaults.colors(containerColor = accentRed, contentColor = Color.White),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(labels.scheduleRecording)
                        }
                    }

                    // Shown only when a daily recording callback is given, and it closes the
                    // dialog after running like the single recording button.
                    onScheduleDailyRecording?.let { action ->
                        TvButton(
                            onClick = {
                                action()
                                onDismiss()
                            },
                            scale = ButtonDefaults.scale(focusedScale = 1f),
                            colors = ButtonDefaults.colors(containerColor = surfaceHighlight, contentColor = onSurface),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(labels.scheduleDailyRecording)
                        }
                    }

                    // Shown only when a weekly recording callback is given, and it follows the
                    // same run-then-dismiss order.
                    onScheduleWeeklyRecording?.let { action ->
                        TvButton(
                            onClick = {
                                action()
                                onDismiss()
                            },
                            scale = ButtonDefaults.scale(focusedScale = 1f),
                            colors = ButtonDefaults.colors(containerColor = surfaceHighlight, contentColor = onSurface),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(labels.scheduleWeeklyRecording)
                        }
                    }

                    // Flipping showDetails both reveals the description above and swaps this
                    // button's label between detailsShow and detailsHide.
                    TvButton(
                        onClick = { showDetails = !showDetails },
                        scale = ButtonDefaults.scale(focusedScale = 1f),
                        colors = ButtonDefaults.colors(
                            containerColor = surfaceHighlight,
                            contentColor = onSurface
                        ),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(if (showDetails) labels.detailsHide else labels.detailsShow)
                    }

                    // Cancel goes through the same onDismiss path as the back key and the scrim,
                    // so the caller sees one dismissal route.
                    TvButton(
                        onClick = onDismiss,
                        scale = ButtonDefaults.scale(focusedScale = 1f),
                        colors = ButtonDefaults.colors(
                            containerColor = Color.Transparent,
                            contentColor = onSurface
                        ),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(labels.cancel)
                    }
                }
            }
        }
    }
}

/**
 * Wraps content in a full-screen dialog with a dark clickable backdrop; content is placed centred
 * inside a Box and gets BoxScope.
 */
@Composable
private fun LiveCompactGuideModal(
    onDismiss: () -> Unit,
    content: @Composable BoxScope.() -> Unit
) {
    // The platform's outside-click dismissal is turned off and the default width dropped, so the
    // dialog window fills the screen; outside taps then land on the scrim, which calls onDismiss
    // itself, while back still dismisses through onDismissRequest.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        // Full-size box that centres the content and gives the scrim a parent to match in size.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Dimmed scrim behind the content; clicking it dismisses the dialog.
            val scrimInteractionSource = remember { MutableInteractionSource() }
            // matchParentSize sizes the scrim to the box without adding to its measurement, and
            // the null indication means no ripple or highlight shows when it is pressed.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.Black.copy(alpha = 0.68f))
                    .clickable(
                        interactionSource = scrimInteractionSource,
                        indication = null,
                        onClick = onDismiss
                    )
            )
            // Drawn after the scrim, so the content sits on top of the backdrop.
            content()
        }
    }
}
