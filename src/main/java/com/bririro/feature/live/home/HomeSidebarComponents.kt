/*
 * Renders the live-home sidebar widgets: a slot-count launcher button, a channel preview pane,
 * category rows, and a channel reorder panel. Callers supply every piece of data, and each widget
 * reports user actions back through callbacks. The widgets keep only local UI state, such as focus
 * flags or the channel currently grabbed for reordering. Category rows and reorder rows look at
 * D-pad key-down events in the preview phase. A handler that returns true consumes the key, which
 * stops normal focus movement. A handler that returns false lets the event continue.
 */
package com.bririro.feature.live.home

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Border
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bririro.app.device.rememberIsTelevisionDevice
import com.bririro.core.ui.interaction.TvButton
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.core.ui.theme.onBackground
import com.bririro.core.ui.theme.onSurface
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.core.ui.theme.primary
import com.bririro.core.ui.theme.primaryLight
import com.bririro.core.ui.theme.surfaceElevated
import com.bririro.core.ui.theme.surfaceHighlight
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.feature.live.presentation.components.LiveFocusedMarqueeText
import com.bririro.feature.live.presentation.time.LocalLiveTimeFormat
import com.bririro.feature.live.presentation.time.createLiveTimeFormat
import com.bririro.player.PlayerEngine
import com.bririro.player.PlayerRenderSurfaceType
import com.bririro.player.PlayerSurfaceResizeMode
import com.bririro.player.ui.PlayerRenderView
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Pill-shaped button that shows a split label followed by "used of capacity". The used count is
 * capped so it never shows more than the capacity.
 */
@Composable
internal fun CompactSplitLauncherButton(
    used: Int,
    capacity: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Caps only the displayed number, not what the caller tracks. For example, used = 5 with
    // capacity = 4 shows 4 and 4.
    val clampedUsed = used.coerceAtMost(capacity)
    // The 999.dp corner radius is far more than half the 34.dp height, so both ends round fully
    // into a pill. focusedScale = 1f keeps the button from growing on focus, so only the container
    // colour changes.
    TvClickableSurface(
        onClick = onClick,
        modifier = modifier
            .widthIn(min = 112.dp)
            .height(34.dp),
        shape = ClickableSurfaceDefaults.shape(
            shape = RoundedCornerShape(999.dp)
        ),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = primary.copy(alpha = 0.18f),
            contentColor = onBackground,
            focusedContainerColor = primary.copy(alpha = 0.30f)
        ),
        border = ClickableSurfaceDefaults.border(
            border = Border(
                border = BorderStroke(1.dp, primary.copy(alpha = 0.55f))
            )
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = androidx.compose.ui.res.stringResource(com.bririro.feature.live.R.string.action_split),
                color = onBackground,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1
            )
            Text(
                text = androidx.compose.ui.res.stringResource(com.bririro.feature.live.R.string.label_slots_count_dynamic, clampedUsed, capacity),
                color = primaryLight,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1
            )
        }
    }
}

/**
 * Shows a 16:9 preview area, then the channel name and its current programme details. The preview
 * area holds either the live video from the engine or placeholder text. A loading overlay can sit
 * on top of either one.
 */
@Composable
internal fun LivePreviewPane(
    channel: Channel?,
    engine: PlayerEngine?,
    isLoading: Boolean,
    subtitle: String?,
    modifier: Modifier = Modifier
) {
    // With an engine, the surface type comes from the engine's flow, starting at SURFACE_VIEW
    // until the flow emits. Without an engine, a remembered fixed SURFACE_VIEW state is used
    // instead. The two branches are different composable calls, so switching between a null and a
    // non-null engine creates the state again.
    val renderSurfaceType by (
        engine?.renderSurfaceType?.collectAsStateWithLifecycle(
            initialValue = PlayerRenderSurfaceType.SURFACE_VIEW
        ) ?: androidx.compose.runtime.remember {
            androidx.compose.runtime.mutableStateOf(
                com.bririro.player.PlayerRenderSurfaceType.SURFACE_VIEW
            )
        }
        )
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        colors = androidx.tv.material3.SurfaceDefaults.colors(
            containerColor = surfaceElevated.copy(alpha = 0.72f)
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                text = androidx.compose.ui.res.stringResource(com.bririro.feature.live.R.string.live_preview_title),
                color = primary,
                style = MaterialTheme.typography.titleSmall
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .background(Color.Black, RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center
            ) {
                // Video is drawn only when an engine exists and no subtitle was passed. A non-null
                // subtitle forces the placeholder even when an engine is present, and that
                // subtitle becomes the placeholder's second line.
                if (engine != null && subtitle == null) {
                    PlayerRenderView(
                        playerEngine = engine,
                        resizeMode = PlayerSurfaceResizeMode.FIT,
                        modifier = Modifier.fillMaxSize(),
                        surfaceType = renderSurfaceType
                    )
                } else {
                    Column(
                        modifier = Modifier.padding(horizontal = 20.dp),
                        horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            text = androidx.compose.ui.res.stringResource(com.bririro.feature.live.R.string.live_preview_placeholder_title),
                            color = onBackground,
                            style = MaterialTheme.typography.titleSmall,
                            textAlign = androidx.compose.ui.text.style.TextAlign.Center
                        )
                        // Falls back to the generic placeholder subtitle only when subtitle is
                        // null, which here means the engine was null.
                        Text(
                            text = subtitle
                                ?: androidx.compose.ui.res.stringResource(com.bririro.feature.live.R.string.live_preview_placeholder_subtitle),
                            color = onSurfaceDim,
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = androidx.compose.ui.text.style.TextAlign.Center
                        )
                    }
                }
                // Sits inside the same centred Box, so it is drawn over the video or the
                // placeholder. It needs both the loading flag and a channel, so loading with no
                // channel shows nothing extra.
                if (isLoading && channel != null) {
                    Row(
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.62f), RoundedCornerShape(12.dp))
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = primary,
                            strokeWidth = 2.dp
                        )
                        Text(
                            text = androidx.compose.ui.res.stringResource(com.bririro.feature.live.R.string.live_preview_loading),
                            color = Color.White,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
            // With no channel, the pane stops after the preview box and shows no name, programme
            // block or open hint.
            if (channel != null) {
                Text(
                    text = channel.name,
                    color = onBackground,
                    style = MaterialTheme.typography.titleMedium
                )
                // A channel without a current programme takes the else branch below and shows the
                // no-EPG message instead of the title, times and progress bar.
                val program = channel.currentProgram
                if (program != null) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = androidx.compose.ui.Alignment.Start
                    ) {
                        Text(
                            text = program.title,
                            color = onBackground,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        val liveTimeFormat = LocalLiveTimeFormat.current
                        // Builds the formatter again only when the LocalLiveTimeFormat value
                        // changes, not on every recomposition.
                        val timeFormat = remember(liveTimeFormat) {
                            createLiveTimeFormat(liveTimeFormat)
                        }
                        // startTime and endTime go into java.util.Date, which reads them as epoch
                        // milliseconds, and each is formatted with the same formatter.
                        Text(
                            text = androidx.compose.ui.res.stringResource(
                                com.bririro.feature.live.R.string.time_range_format,
                                timeFormat.format(java.util.Date(program.startTime)),
                                timeFormat.format(java.util.Date(program.endTime))
                            ),
                            color = onSurfaceDim,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // The progress lambda is keyed on program, so a new programme instance
                        // gets a new lambda reading its own progressPercent.
                        LinearProgressIndicator(
                            progress = remember<() -> Float>(program) { { program.progressPercent() } },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(4.dp),
                            color = primary,
                            trackColor = surfaceHighlight
                        )
                        // A blank description is skipped entirely rather than leaving an empty
                        // text slot. Otherwise it is cut to four lines with an ellipsis.
                        if (program.description.isNotBlank()) {
                            Text(
                                text = program.description,
                                color = onSurface,
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 4,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                } else {
                    Text(
                        text = androidx.compose.ui.res.stringResource(com.bririro.feature.live.R.string.live_preview_no_epg),
                        color = onSurfaceDim,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The open hint appears only in the channel branch, after either the programme
                // details or the no-EPG text.
                Text(
                    text = androidx.compose.ui.res.stringResource(com.bririro.feature.live.R.string.live_preview_open_hint),
                    color = primary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * One focusable category row showing a name, item count, an optional pin glyph and an optional
 * lock label. The row reports focus changes and D-pad left/right jumps through its callbacks.
 */
@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
fun CategoryItem(
    category: Category,
    isSelected: Boolean,
    isLocked: Boolean = false,
    isPinned: Boolean = false,
    focusRequester: FocusRequester,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    onJumpToSearch: () -> Boolean,
    onJumpToContent: () -> Boolean,
    onFocused: () -> Unit,
    onFocusChanged: (Boolean) -> Unit = {}
) {
    // Local focus flag that drives the text colours and whether the marquee scrolls. It is updated
    // only from the focus callback below.
    var isFocused by remember { mutableStateOf(false) }
    // Remembered and keyed on the two callbacks, so the modifier receives a stable lambda unless a
    // caller passes new ones. onFocusChanged hears every change, while onFocused runs only when
    // focus is gained.
    val onFocusChangedFn = remember(onFocusChanged, onFocused) {
        { focusState: FocusState ->
            isFocused = focusState.isFocused
            onFocusChanged(focusState.isFocused)
            if (focusState.isFocused) {
                onFocused()
            }
        }
    }
    // D-pad left/right leave the category list towards search or content
    val onPreviewKeyEventFn = remember(onJumpToSearch, onJumpToContent) {
        { event: KeyEvent ->
            var handled = false
            // Only key-down events are checked. Key-up and other actions return false and pass
            // through untouched.
            if (event.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN) {
                when (event.nativeKeyEvent.keyCode) {
                    NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                        handled = onJumpToSearch()
                    }
                    NativeKeyEvent.KEYCODE_DPAD_RIGHT -> {
                        handled = onJumpToContent()
                    }
                }
            }
            // The result is whatever the jump callback returned. If onJumpToSearch or
            // onJumpToContent returns false, the key continues into normal focus search. Every
            // other key code also returns false.
            handled
        }
    }
    // The modifiers are chained in this order, so the focus requester, the focus listener and the
    // key handler all sit on the same clickable surface.
    TvClickableSurface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .focusRequester(focusRequester)
            .onFocusChanged(onFocusChangedFn)
            .onPreviewKeyEvent(onPreviewKeyEventFn),
        shape = ClickableSurfaceDefaults.shape(
            shape = RoundedCornerShape(10.dp)
        ),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isSelected) primary.copy(alpha = 0.15f) else Color.Transparent,
            contentColor = if (isSelected) primary else onSurface,
            focusedContainerColor = surfaceHighlight.copy(alpha = 0.82f)
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(2.dp, primary.copy(alpha = 0.85f)),
                shape = RoundedCornerShape(10.dp)
            )
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        onLongClick = onLongClick
    ) {
        Row(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The glyph colour follows the same priority as the name: focused first, then
            // selected, otherwise dim.
            if (isPinned) {
                PinnedCategoryGlyph(
                    color = when {
                        isFocused -> onBackground
                        isSelected -> primary
                        else -> onSurfaceDim
                    },
                    modifier = Modifier.padding(end = 8.dp)
                )
            }
            // weight(1f) lets the name take all the leftover width, so the count and lock label
            // stay pinned to the right edge. The marquee scrolls only while the row is focused.
            LiveFocusedMarqueeText(
                text = category.name,
                focused = isFocused,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
                color = when {
                    isFocused -> onBackground
                    isSelected -> primary
                    else -> onSurface
                },
                maxLines = 1
            )
            Text(
                text = category.count.toString(),
                modifier = Modifier.padding(start = 10.dp),
                color = if (isFocused) onBackground else onSurfaceDim,
                style = MaterialTheme.typography.labelMedium
            )
            // The lock label comes after the count, so a locked row shows both, each in dim colour
            // unless the row is focused.
            if (isLocked) {
                Text(
                    text = androidx.compose.ui.res.stringResource(com.bririro.feature.live.R.string.home_locked_short),
                    modifier = Modifier.padding(start = 8.dp),
                    color = if (isFocused) onBackground else onSurfaceDim,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * Draws a small 12.dp figure: a circle near the top, a vertical line running down from it, and a
 * horizontal bar across at 38% of the height. Every measure scales from the canvas size.
 */
@Composable
private fun PinnedCategoryGlyph(
    color: Color,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier.size(12.dp)) {
        // On a square canvas of 12 px, this gives stroke = 12. The circle radius is then 2.16 px,
        // centred at (5.4, 3.12).
        val stroke = size.minDimension
        drawCircle(
            color = color,
            radius = stroke * 0.18f,
            center = Offset(size.width * 0.45f, size.height * 0.26f)
        )
        // Starts 0.6 of the radius below the circle centre, so the line begins inside the circle
        // with no gap. With 12 px it runs from y = 4.416 to y = 9.6 at width 1.44.
        drawLine(
            color = color,
            start = Offset(size.width * 0.45f, size.height * 0.26f + stroke * 0.18f * 0.6f),
            end = Offset(size.width * 0.45f, size.height * 0.80f),
            strokeWidth = stroke * 0.12f
        )
        // With 12 px, the bar spans x = 2.16 to 8.64 at y = 4.56, with a width of 1.68.
        drawLine(
            color = color,
            start = Offset(size.width * 0.18f, size.height * 0.38f),
            end = Offset(size.width * 0.72f, size.height * 0.38f),
            strokeWidth = stroke * 0.14f
        )
    }
}

/**
 * Side panel listing channels with Save and Cancel buttons. OK grabs or drops a channel, and while
 * a channel is grabbed, up/down ask the caller to move it. The panel never reorders the list
 * itself; it shows whatever list it is given next.
 */
@Composable
fun ReorderSidePanel(
    channels: List<Channel>,
    onMoveUp: (Channel) -> Unit,
    onMoveDown: (Channel) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit
) {
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val isTelevisionDevice = rememberIsTelevisionDevice()
    // Panel width follows the screen width within per-size bounds
    val panelWidth = when {
        // For example, 800 dp gives 288 dp, which is capped to 220 dp, while 500 dp gives 180 dp,
        // which is raised to 188 dp.
        screenWidthDp < 900 -> (screenWidthDp * 0.36f).dp.coerceIn(188.dp, 220.dp)
        // A non-TV device at 1000 dp gives 280 dp, capped to 252 dp. A TV device between 900 and
        // 1279 dp skips this range and gets the fixed 272 dp.
        !isTelevisionDevice && screenWidthDp < 1280 -> (screenWidthDp * 0.28f).dp.coerceIn(220.dp, 252.dp)
        else -> 272.dp
    }

    // Holds the grabbed channel, or null when nothing is grabbed. It is compared with ==, so
    // Channel equality decides which row counts as grabbed.
    var selectedChannel by remember { mutableStateOf<Channel?>(null) }
    val focusRequester = remember { FocusRequester() }

    // Keyed on Unit, so focus is requested only once, when the panel first enters composition.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    // focusGroup groups the panel's focusable children, and the requester on the same Box is the
    // target of the initial focus request.
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(panelWidth)
            .background(surfaceElevated)
            .padding(16.dp)
            .focusRequester(focusRequester)
            .focusGroup(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Text(
                text = androidx.compose.ui.res.stringResource(com.bririro.feature.live.R.string.home_reorder_channels),
                color = primary,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 12.dp)
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                TvButton(
                    onClick = onSave,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.colors(
                        containerColor = primary,
                        contentColor = Color.White
                    ),
                    content = ComposableSingletonsHomeSidebarComponentsKt.`lambda$319280795`
                )
                TvButton(
                    onClick = onCancel,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.colors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant,
                        contentColor = onSurface
                    ),
                    content = ComposableSingletonsHomeSidebarComponentsKt.`lambda$-482928444`
                )
            }
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying on channel.id keeps each row's remembered focus flag with its channel
                // when the caller's list changes order. The index is read on each composition, so
                // the numbers follow position.
                itemsIndexed(
                    items = channels,
                    key = { _, channel -> channel.id }
                ) { index, channel ->
                    var isFocused by remember { mutableStateOf(false) }
                    val isGrabbed = selectedChannel == channel
                    // Clicking the grabbed row drops it. Clicking any other row grabs that one
                    // instead, replacing the previous grab.
                    TvClickableSurface(
                        onClick = { selectedChannel = if (isGrabbed) null else channel },
                        modifier = Modifier
                            .fillMaxWidth()
                            .onFocusChanged { isFocused = it.isFocused }
                            .onPreviewKeyEvent { event ->
                                // While a channel is grabbed, up/down move it instead of the focus
                                if (isGrabbed && event.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN) {
                                    // Consuming up/down keeps focus on the grabbed row while the
                                    // caller moves the channel. Any other key returns false and
                                    // keeps its normal behaviour.
                                    when (event.nativeKeyEvent.keyCode) {
                                        NativeKeyEvent.KEYCODE_DPAD_UP -> {
                                            onMoveUp(channel)
                                            true
                                        }
                                        NativeKeyEvent.KEYCODE_DPAD_DOWN -> {
                                            onMoveDown(channel)
                                            true
                                        }
                                        else -> false
                                    }
                                } else {
                                    false
                                }
                            }
                    ) {
                        // Numbering is one-based, so the first row reads "1. name".
                        Text(
                            text = "${index + 1}. ${channel.name}",
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            color = when {
                                isGrabbed -> primary
                                isFocused -> onBackground
                                else -> onSurface
                            },
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
            // The hint switches between grab and move instructions based only on whether any
            // channel is currently grabbed.
            Text(
                text = if (selectedChannel != null) {
                    "UP/DOWN to move.\nOK to drop."
                } else {
                    "OK to grab channel."
                },
                color = onSurfaceDim,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
            )
        }
    }
}
