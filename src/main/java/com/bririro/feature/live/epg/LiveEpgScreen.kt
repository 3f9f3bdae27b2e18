/*
 * Builds the guide screen from EpgViewModel's uiState, inside the scaffold the caller supplies.
 * Remembered local state holds the open programme, a locked action waiting for the PIN, and the
 * PIN dialog's visibility and error. Taps on categories, channels and programmes go through
 * runOrAskPin, which either runs the action through liveEpgExecuteLockedAction or parks it until
 * the PIN dialog. Focus resting on a channel starts the preview pane, and the screen-on flag is
 * added when a preview engine appears. The programme, recording conflict and PIN dialogs are shown
 * over the guide.
 */
package com.bririro.feature.live.epg

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.OutlinedButton
import androidx.tv.material3.Text
import com.bririro.core.ui.components.dialogs.PinDialog
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogFooterButton
import com.bririro.core.ui.theme.onSurfaceDim
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program
import com.bririro.domain.model.RecordingRecurrence
import com.bririro.domain.playback.isArchivePlayable
import com.bririro.feature.live.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import android.app.Activity
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.bririro.core.ui.theme.primary
import com.bririro.feature.live.presentation.epg.GuideDensity
import com.bririro.feature.live.presentation.epg.LiveCompactGuideProgramDialog
import com.bririro.feature.live.presentation.epg.LiveCompactGuideProgramLabels
import com.bririro.feature.live.presentation.epg.LiveGuideGrid
import com.bririro.feature.live.presentation.epg.LiveGuideGridLabels
import com.bririro.feature.live.presentation.epg.LiveGuidePreviewLabels
import com.bririro.feature.live.presentation.model.guideLookupKey
import com.bririro.feature.playback.player.PlayerVideoSurface
import com.bririro.player.PlayerRenderSurfaceType
import com.bririro.player.PlayerSurfaceResizeMode
import kotlinx.coroutines.delay

/**
 * The guide: categories, the time controls and one row per channel with its programmes in the
 * window. OK on a channel plays it; OK on a programme opens its details (watch live or from the
 * archive, reminder, recording). Actions behind a locked category ask for the PIN first.
 */
@Composable
fun LiveEpgScreen(
    currentRoute: String,
    initialCategoryId: Long?,
    initialChannelId: Long?,
    isVirtualCategory: Boolean,
    onPlayChannel: (Channel, Long, Boolean, Long?, String) -> Unit,
    onPlayArchive: (Channel, Program, Long, Boolean, Long?, String) -> Unit,
    onNavigate: (String) -> Unit,
    scaffold: @Composable (
        currentRoute: String,
        title: String,
        subtitle: String?,
        focusModeEnabled: Boolean,
        content: @Composable ColumnScope.() -> Unit
    ) -> Unit,
    viewModel: EpgViewModel = hiltViewModel()
) {
    // The State object is passed to the action helpers, while state is this composition's snapshot
    // of it.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state = uiState.value
    val scope = rememberCoroutineScope()
    // Non-null while the programme dialog is open.
    val selectedProgram = remember { mutableStateOf<Pair<Channel, Program>?>(null) }
    // The action to run once the PIN is accepted.
    val pendingLockedAction = remember { mutableStateOf<LockedGuideAction?>(null) }
    val showPinDialog = remember { mutableStateOf(false) }
    val pinError = remember { mutableStateOf<String?>(null) }
    // Before the categories load, the player gets the all-channels id and the virtual flag passed
    // to this screen.
    val playerCategoryId = state.selectedCategory?.id ?: EpgViewModel.ALL_CHANNELS_ID
    val playerIsVirtual = state.selectedCategory?.isVirtual ?: isVirtualCategory
    // Resolved here in composition, because the PIN check runs later in a coroutine outside it.
    val incorrectPin = stringResource(R.string.home_incorrect_pin)
    // Remembered, so the 24-hour formatter is not rebuilt on every recomposition.
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }

    // A locked action is parked and the PIN dialog is opened; otherwise the action runs at once.
    fun runOrAskPin(action: LockedGuideAction, locked: Boolean) {
        if (locked) {
            pendingLockedAction.value = action
            showPinDialog.value = true
        } else {
            liveEpgExecuteLockedAction(action, viewModel, onPlayChannel, playerCategoryId, playerIsVirtual, onPlayArchive, selectedProgram, uiState)
        }
    }

    // Local to this screen; it starts at COMFORTABLE each time the screen enters composition.
    val density = remember { mutableStateOf(GuideDensity.COMFORTABLE) }
    val focusedChannel = remember { mutableStateOf<Channel?>(null) }
    // Null when the context is not an Activity, in which case the flag is not touched.
    val window = (LocalContext.current as? Activity)?.window
    LiveEpgClearPreviewEffect(viewModel)
    LiveEpgClearWindowFlagEffect(state.previewEngine != null, window)
    // Runs on each engine change and adds the flag when the engine is non-null.
    LaunchedEffect(state.previewEngine) {
        if (state.previewEngine != null) window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    // The pane follows focus once it rests on a channel; locked channels are not previewed.
    LaunchedEffect(focusedChannel.value) {
        // A newly focused channel cancels this effect and its delay. Moving across rows therefore
        // only previews a channel where focus rests for 600 ms.
        val channel = focusedChannel.value ?: return@LaunchedEffect
        delay(PREVIEW_FOCUS_DELAY_MS)
        if (!viewModel.isChannelLocked(channel)) viewModel.previewChannel(channel)
    }
    // Labels are resolved in composition and passed down as plain strings.
    val gridLabels = LiveGuideGridLabels(
        noSchedule = stringResource(R.string.epg_no_schedule),
        archiveBadge = stringResource(R.string.player_archive_badge),
        favoriteBadge = stringResource(R.string.epg_favorite_badge)
    )
    val previewLabels = LiveGuidePreviewLabels(
        title = stringResource(R.string.live_preview_title),
        placeholderTitle = stringResource(R.string.live_preview_placeholder_title),
        noSchedule = stringResource(R.string.epg_no_schedule_short)
    )

    // Focus mode is off, and the provider name serves as the subtitle.
    scaffold(currentRoute, stringResource(R.string.epg_title), state.provider?.name, false) {
        Column(modifier = Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Keyed by id, so the buttons keep their identity as the list changes.
                        items(state.categories, key = { it.id }) { category ->
                            OutlinedButton(onClick = {
                                runOrAskPin(LockedGuideAction.SelectCategory(category), viewModel.isCategoryLocked(category))
                            }) {
                                // The bullet marks the selected category.
                                Text(if (category.id == state.selectedCategory?.id) "• ${category.name}" else category.name)
                            }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each press moves the anchor by half an hour, and the window follows the
                        // anchor's half-hour slot.
                        OutlinedButton(onClick = { viewModel.shiftWindow(-30) }) { Text(stringResource(R.string.epg_jump_back_half_hour)) }
                        OutlinedButton(onClick = liveEpgJumpToNow(viewModel)) { Text(stringResource(R.string.epg_jump_now)) }
                        OutlinedButton(onClick = { viewModel.shiftWindow(30) }) { Text(stringResource(R.string.epg_jump_forward_half_hour)) }
                        // Cycles to the next density in declaration order, wrapping from the last
                        // to the first.
                        OutlinedButton(onClick = {
                            density.value = GuideDensity.entries[(density.value.ordinal + 1) % GuideDensity.entries.size]
                        }) {
                            Text(
                                "${stringResource(R.string.epg_density_label)}: " + stringResource(
                                    when (density.value) {
                                        GuideDensity.COMPACT -> R.string.epg_density_compact
                                        GuideDensity.COMFORTABLE -> R.string.epg_density_comfortable
                                        GuideDensity.CINEMATIC -> R.string.epg_density_cinematic
                                    }
                                )
                            )
                        }
                    }
                    state.statusMessage?.let { Text(it, color = onSurfaceDim) }
                }
                // The pane sits to the right of the controls at a fixed width of 220 dp.
                GuidePreviewPane(state, previewLabels, timeFormat, Modifier.width(220.dp))
            }
            when {
                // The order matters. With no provider and nothing loading, the no-provider text
                // shows; while loading, the loading text; then the empty-category text; only after
                // that the grid. At start isLoading is true, so the loading text shows until the
                // provider flow answers.
                state.provider == null && !state.isLoading -> Text(stringResource(R.string.epg_no_provider))
                state.isLoading -> Text(stringResource(R.string.epg_loading))
                state.channels.isEmpty() -> Text(stringResource(R.string.epg_no_channels_in_category))
                else -> LiveGuideGrid(
                    channels = state.channels,
                    favoriteChannelIds = state.favoriteChannelIds,
                    programsByChannel = state.programsByChannel,
                    guideWindowStart = state.windowStart,
                    guideWindowEnd = state.windowEnd,
                    density = density.value,
                    labels = gridLabels,
                    initialFocusedChannelId = initialChannelId,
                    onChannelClick = { channel ->
                        runOrAskPin(LockedGuideAction.PlayChannel(channel), viewModel.isChannelLocked(channel))
                    },
                    onProgramClick = { channel, program ->
                        runOrAskPin(LockedGuideAction.OpenProgram(channel, program), viewModel.isChannelLocked(channel))
                    },
                    onChannelFocused = { channel, _, _ -> focusedChannel.value = channel },
                    onProgramFocused = { channel, _, _ -> focusedChannel.value = channel },
                    onRequestMoreChannels = liveEpgRequestMoreChannels(viewModel)
                )
            }
        }
    }

    // Reloads the reminder state each time a different programme opens.
    LaunchedEffect(selectedProgram.value) {
        selectedProgram.value?.let { (channel, program) -> liveEpgLoadReminder(viewModel, channel, program) }
    }
    selectedProgram.value?.let { (channel, program) ->
        val now = state.now
        val close = { selectedProgram.value = null }
        // now is the time stamped at the last guide update, not a ticking clock. Example: with now
        // at 12:00, a programme from 12:30 to 13:00 gets the reminder and recording actions, 11:30
        // to 12:30 only the recording ones, and 11:00 to 11:50 neither.
        LiveCompactGuideProgramDialog(
            channel = channel,
            program = program,
            providerLabel = state.provider?.name.orEmpty(),
            nowMillis = now,
            labels = LiveCompactGuideProgramLabels(
                watchLive = stringResource(R.string.epg_watch_live),
                watchArchive = stringResource(R.string.epg_watch_archive),
                scheduleRecording = stringResource(R.string.epg_schedule_recording),
                scheduleDailyRecording = stringResource(R.string.epg_schedule_daily_recording),
                scheduleWeeklyRecording = stringResource(R.string.epg_schedule_weekly_recording),
                detailsShow = stringResource(R.string.epg_program_details_show),
                detailsHide = stringResource(R.string.epg_program_details_hide),
                noInfo = stringResource(R.string.epg_no_info),
                cancel = stringResource(R.string.action_cancel)
            ),
            onDismiss = close,
            onWatchLive = {
                close()
                liveEpgExecuteLockedAction(LockedGuideAction.PlayChannel(channel), viewModel, onPlayChannel, playerCategoryId, playerIsVirtual, onPlayArchive, selectedProgram, uiState)
            },
            onWatchArchive = if (channel.isArchivePlayable(program)) {
                {
                    close()
                    // Archive playback goes straight to the caller with this route as the return
                    // route, and without the preview handoff used for live play.
                    onPlayArchive(channel, program, playerCategoryId, playerIsVirtual, channel.id, currentRoute)
                }
            } else {
                // No archive action is offered when the channel cannot play this programme from
                // the archive.
                null
            },
            extraLabel = if (program.startTime > now) {
                // The label follows the reminder state loaded for this programme.
                stringResource(if (state.selectedProgramReminderScheduled) R.string.epg_program_reminder_cancel else R.string.epg_program_reminder_set)
            } else {
                null
            },
            onExtraAction = { viewModel.toggleProgramReminder(channel, program) },
            onScheduleRecording = { viewModel.scheduleRecording(channel, program, RecordingRecurrence.NONE) }.takeIf { program.endTime > now },
            onScheduleDailyRecording = { viewModel.scheduleRecording(channel, program, RecordingRecurrence.DAILY) }.takeIf { program.endTime > now },
            onScheduleWeeklyRecording = { viewModel.scheduleRecording(channel, program, RecordingRecurrence.WEEKLY) }.takeIf { program.endTime > now }
        )
    }

    // Each clashing recording is listed by programme title, or by channel name when it has none.
    state.conflictInfo?.let { conflict ->
        PremiumDialog(
            title = stringResource(R.string.epg_recording_conflict_title),
            body = stringResource(
                R.string.epg_recording_conflict_body,
                conflict.programTitle,
                conflict.conflictingRecordings.joinToString { it.programTitle ?: it.channelName }
            ),
            onDismiss = viewModel::dismissConflict,
            widthFraction = 0.4f,
            content = {},
            footer = {
                PremiumDialogFooterButton(text = stringResource(R.string.epg_recording_conflict_cancel), onClick = viewModel::dismissConflict)
                PremiumDialogFooterButton(
                    text = stringResource(R.string.epg_recording_conflict_replace),
                    onClick = viewModel::replaceConflictingRecordings,
                    isDestructive = true
                )
            }
        )
    }

    // Dismissing also drops the parked action, so it does not run later.
    if (showPinDialog.value) {
        PinDialog(
            onDismissRequest = {
                showPinDialog.value = false
                pinError.value = null
                pendingLockedAction.value = null
            },
            onPinEntered = { pin ->
                scope.launch {
                    // Checking the PIN suspends, so it runs in the screen's coroutine scope.
                    liveEpgPinUnlock(
                        viewModel, pin, incorrectPin, pendingLockedAction, showPinDialog, pinError,
                        onPlayChannel, playerCategoryId, playerIsVirtual, onPlayArchive, selectedProgram, uiState
                    )
                }
            },
            title = stringResource(R.string.pin_dialog_title),
            cancelLabel = stringResource(R.string.pin_dialog_cancel),
            message = pinError.value
        )
    }
}

/**
 * Runs a guide action (after the PIN where it was locked).
 */
internal fun liveEpgExecuteLockedAction(
    action: LockedGuideAction,
    viewModel: EpgViewModel,
    onPlayChannel: (Channel, Long, Boolean, Long, String) -> Unit,
    playerCategoryId: Long,
    playerIsVirtualCategory: Boolean,
    onPlayArchive: (Channel, Program, Long, Boolean, Long, String) -> Unit,
    selectedProgram: MutableState<Pair<Channel, Program>?>,
    uiState: State<EpgUiState>
) {
    // Each case has one effect: selecting a category, opening the programme dialog, live play or
    // archive play.
    when (action) {
        is LockedGuideAction.SelectCategory -> viewModel.selectCategory(action.category)
        is LockedGuideAction.OpenProgram -> selectedProgram.value = action.channel to action.program
        is LockedGuideAction.PlayChannel -> {
            // The pane's session goes on in fullscreen; any other preview stops first.
            if (!viewModel.beginPreviewHandoff(action.channel)) viewModel.clearPreview()
            // The route passed last is the fixed "epg" string, unlike the dialog's archive button,
            // which passes currentRoute.
            onPlayChannel(action.channel, playerCategoryId, playerIsVirtualCategory, action.channel.id, "epg")
        }
        is LockedGuideAction.PlayArchive ->
            onPlayArchive(action.channel, action.program, playerCategoryId, playerIsVirtualCategory, action.channel.id, "epg")
    }
}

/**
 * The focused channel playing on the guide's preview engine, with its programme now.
 */
@Composable
private fun GuidePreviewPane(state: EpgUiState, labels: LiveGuidePreviewLabels, timeFormat: SimpleDateFormat, modifier: Modifier) {
    // The channel name and its current programme show only while a channel is in the pane.
    val channel = state.previewChannel
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(labels.title, color = primary, style = MaterialTheme.typography.labelMedium)
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            val engine = state.previewEngine
            // An error takes precedence over the engine, and the engine over the loading text;
            // with none of them, the placeholder shows.
            when {
                state.previewErrorMessage != null -> Text(state.previewErrorMessage, color = onSurfaceDim, style = MaterialTheme.typography.bodySmall)
                engine != null -> PlayerVideoSurface(
                    playerEngine = engine,
                    resizeMode = PlayerSurfaceResizeMode.FIT,
                    surfaceType = PlayerRenderSurfaceType.TEXTURE_VIEW,
                    modifier = Modifier.fillMaxSize()
                )
                state.isPreviewLoading -> Text(stringResource(R.string.live_preview_loading), color = onSurfaceDim)
                else -> Text(labels.placeholderTitle, color = onSurfaceDim)
            }
        }
        if (channel != null) {
            Text(channel.name, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
            // The programme running at now, with the start inclusive and the end exclusive: at
            // 12:00, 11:30–12:00 is not current and 12:00–12:30 is. now is the last guide update
            // time, so it can lag behind the clock.
            val program = channel.guideLookupKey()?.let(state.programsByChannel::get).orEmpty()
                .firstOrNull { state.now in it.startTime until it.endTime }
            Text(
                program?.let { "${it.title} · ${timeFormat.format(Date(it.startTime))}–${timeFormat.format(Date(it.endTime))}" } ?: labels.noSchedule,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = onSurfaceDim,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * How long focus must rest on a channel before its preview starts.
 */
internal const val PREVIEW_FOCUS_DELAY_MS = 600L
