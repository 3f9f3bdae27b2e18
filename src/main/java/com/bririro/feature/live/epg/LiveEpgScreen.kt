package com.bririro.feature.live.epg

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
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
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.bririro.core.ui.components.dialogs.PinDialog
import com.bririro.core.ui.components.dialogs.PremiumDialog
import com.bririro.core.ui.components.dialogs.PremiumDialogActionButton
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
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state = uiState.value
    val scope = rememberCoroutineScope()
    val selectedProgram = remember { mutableStateOf<Pair<Channel, Program>?>(null) }
    val pendingLockedAction = remember { mutableStateOf<LockedGuideAction?>(null) }
    val showPinDialog = remember { mutableStateOf(false) }
    val pinError = remember { mutableStateOf<String?>(null) }
    val playerCategoryId = state.selectedCategory?.id ?: EpgViewModel.ALL_CHANNELS_ID
    val playerIsVirtual = state.selectedCategory?.isVirtual ?: isVirtualCategory
    val incorrectPin = stringResource(R.string.home_incorrect_pin)
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }

    fun runOrAskPin(action: LockedGuideAction, locked: Boolean) {
        if (locked) {
            pendingLockedAction.value = action
            showPinDialog.value = true
        } else {
            liveEpgExecuteLockedAction(action, viewModel, onPlayChannel, playerCategoryId, playerIsVirtual, onPlayArchive, selectedProgram, uiState)
        }
    }

    scaffold(currentRoute, stringResource(R.string.epg_title), state.provider?.name, false) {
        Column(modifier = Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(state.categories, key = { it.id }) { category ->
                    OutlinedButton(onClick = {
                        runOrAskPin(LockedGuideAction.SelectCategory(category), viewModel.isCategoryLocked(category))
                    }) {
                        Text(if (category.id == state.selectedCategory?.id) "• ${category.name}" else category.name)
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { viewModel.shiftWindow(-30) }) { Text(stringResource(R.string.epg_jump_back_half_hour)) }
                OutlinedButton(onClick = liveEpgJumpToNow(viewModel)) { Text(stringResource(R.string.epg_jump_now)) }
                OutlinedButton(onClick = { viewModel.shiftWindow(30) }) { Text(stringResource(R.string.epg_jump_forward_half_hour)) }
                Text(
                    "${timeFormat.format(Date(state.windowStart))} – ${timeFormat.format(Date(state.windowEnd))}",
                    style = MaterialTheme.typography.titleMedium
                )
            }
            state.statusMessage?.let { Text(it, color = onSurfaceDim) }
            when {
                state.provider == null && !state.isLoading -> Text(stringResource(R.string.epg_no_provider))
                state.isLoading -> Text(stringResource(R.string.epg_loading))
                state.channels.isEmpty() -> Text(stringResource(R.string.epg_no_channels_in_category))
                else -> {
                    val listState = rememberLazyListState()
                    val nearEnd by remember {
                        derivedStateOf { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= listState.layoutInfo.totalItemsCount - 5 }
                    }
                    LaunchedEffect(nearEnd, state.channels.size) {
                        if (nearEnd) liveEpgRequestMoreChannels(viewModel)()
                    }
                    LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        items(state.channels, key = { it.id }) { channel ->
                            val locked = viewModel.isChannelLocked(channel)
                            Row(modifier = Modifier.height(52.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                GuideCell(channel.name, null, Modifier.width(180.dp)) {
                                    runOrAskPin(LockedGuideAction.PlayChannel(channel), locked)
                                }
                                val programs = state.programsByChannel[channel.id].orEmpty()
                                if (programs.isEmpty()) {
                                    Text(stringResource(R.string.epg_no_schedule_short), color = onSurfaceDim, modifier = Modifier.padding(12.dp))
                                }
                                programs.forEach { program ->
                                    val shown = minOf(program.endTime, state.windowEnd) - maxOf(program.startTime, state.windowStart)
                                    GuideCell(
                                        program.title,
                                        "${timeFormat.format(Date(program.startTime))}–${timeFormat.format(Date(program.endTime))}",
                                        Modifier.width((shown / 60_000L * 4).coerceAtLeast(48).toInt().dp)
                                    ) {
                                        runOrAskPin(LockedGuideAction.OpenProgram(channel, program), locked)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    LaunchedEffect(selectedProgram.value) {
        selectedProgram.value?.let { (channel, program) -> liveEpgLoadReminder(viewModel, channel, program) }
    }
    selectedProgram.value?.let { (channel, program) ->
        val now = state.now
        PremiumDialog(
            title = program.title,
            subtitle = "${channel.name} · ${timeFormat.format(Date(program.startTime))}–${timeFormat.format(Date(program.endTime))}",
            body = program.description.takeIf { it.isNotBlank() },
            onDismiss = { selectedProgram.value = null },
            widthFraction = 0.45f,
            footer = { PremiumDialogFooterButton(text = stringResource(R.string.action_cancel), onClick = { selectedProgram.value = null }) }
        ) {
            PremiumDialogActionButton(text = stringResource(R.string.epg_watch_live), onClick = {
                selectedProgram.value = null
                onPlayChannel(channel, playerCategoryId, playerIsVirtual, channel.id, currentRoute)
            })
            if (channel.isArchivePlayable(program)) {
                PremiumDialogActionButton(text = stringResource(R.string.epg_watch_archive), onClick = {
                    selectedProgram.value = null
                    onPlayArchive(channel, program, playerCategoryId, playerIsVirtual, channel.id, currentRoute)
                })
            }
            if (program.startTime > now) {
                PremiumDialogActionButton(
                    text = stringResource(
                        if (state.selectedProgramReminderScheduled) R.string.epg_program_reminder_cancel else R.string.epg_program_reminder_set
                    ),
                    onClick = { viewModel.toggleProgramReminder(channel, program) }
                )
            }
            if (program.endTime > now) {
                listOf(
                    RecordingRecurrence.NONE to R.string.epg_schedule_recording,
                    RecordingRecurrence.DAILY to R.string.epg_schedule_daily_recording,
                    RecordingRecurrence.WEEKLY to R.string.epg_schedule_weekly_recording
                ).forEach { (recurrence, label) ->
                    PremiumDialogActionButton(text = stringResource(label), onClick = {
                        selectedProgram.value = null
                        viewModel.scheduleRecording(channel, program, recurrence)
                    })
                }
            }
        }
    }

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

    if (showPinDialog.value) {
        PinDialog(
            onDismissRequest = {
                showPinDialog.value = false
                pinError.value = null
                pendingLockedAction.value = null
            },
            onPinEntered = { pin ->
                scope.launch {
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
    when (action) {
        is LockedGuideAction.SelectCategory -> viewModel.selectCategory(action.category)
        is LockedGuideAction.OpenProgram -> selectedProgram.value = action.channel to action.program
        is LockedGuideAction.PlayChannel ->
            onPlayChannel(action.channel, playerCategoryId, playerIsVirtualCategory, action.channel.id, "epg")
        is LockedGuideAction.PlayArchive ->
            onPlayArchive(action.channel, action.program, playerCategoryId, playerIsVirtualCategory, action.channel.id, "epg")
    }
}

@Composable
private fun GuideCell(title: String, subtitle: String?, modifier: Modifier, onClick: () -> Unit) {
    Surface(onClick = onClick, modifier = modifier.height(52.dp)) {
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
            Column {
                Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                subtitle?.let { Text(it, maxLines = 1, color = onSurfaceDim, style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}
