package com.bririro.feature.live.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program
import com.bririro.domain.model.RemoteShortcutPreferences
import com.bririro.domain.playback.archivePlaybackCapability
import com.bririro.feature.live.R
import com.bririro.feature.live.presentation.components.LiveChannelRowSurface
import com.bririro.feature.live.presentation.home.HomeUiState

private fun remoteShortcutPreferencesOf(
    state: State<RemoteShortcutPreferences>
): RemoteShortcutPreferences = state.value

private fun currentLongValue(state: State<Long>): Long = state.value

private fun channelListOf(state: State<List<Channel>>): List<Channel> = state.value

private fun setChannelState(state: MutableState<Channel?>, channel: Channel?) {
    state.value = channel
}

private fun setChannelId(state: MutableState<Long?>, id: Long?) {
    state.value = id
}

private fun setTitleState(state: MutableState<String?>, title: String?) {
    state.value = title
}

private fun setDialogChannel(state: MutableState<Channel?>, channel: Channel?) {
    state.value = channel
}

private fun setSelectedCategory(state: MutableState<Category?>, category: Category?) {
    state.value = category
}

private fun setPendingChannelId(state: MutableState<Long?>, id: Long?) {
    state.value = id
}

private fun setFocusedChannelId(state: MutableState<Long?>, id: Long?) {
    state.value = id
}

private fun setDialogSource(state: MutableState<String?>, source: String?) {
    state.value = source
}

private fun setFocusRestoreTarget(state: MutableState<FocusRestoreTarget?>, target: FocusRestoreTarget?) {
    state.value = target
}

private fun setFocusedRemoteShortcutTarget(
    state: MutableState<FocusedRemoteShortcutTarget?>,
    target: FocusedRemoteShortcutTarget?
) {
    state.value = target
}

private fun setPreviewChannel(state: MutableState<Channel?>, channel: Channel?) {
    state.value = channel
}

@Composable
private fun ChannelRowItem(
    channel: Channel,
    channelFocusRequester: FocusRequester,
    isSelected: Boolean,
    isChannelCurrentOrCatchUpPlaying: (Channel) -> Boolean,
    focusedChannelId: MutableState<Long?>,
    isPhoneLayout: Boolean,
    uiState: State<HomeUiState>,
    handoffPending: MutableState<Boolean>,
    contentSurfaceIsLive: Boolean,
    viewModel: HomeViewModel,
    onPlayCatchUpProgram: (Channel, Category?, Program?, Long?, Long?) -> Unit,
    onChannelActivated: (Channel) -> Program?,
    dialogSourceType: MutableState<String?>,
    rowHeight: Dp,
    epgNowTickMillis: State<Long>,
    providerNames: Map<Long, String>,
    focusedRemoteShortcutTarget: MutableState<FocusedRemoteShortcutTarget?>,
    previewingChannel: MutableState<Channel?>,
    showChannelMenu: MutableState<Boolean>,
    dialogChannel: MutableState<Channel?>
) {
    // Evaluated once per composition and handed to both the click handler and the row surface, so
    // both act on the same playing state.
    val isCurrentOrCatchUpPlaying = isChannelCurrentOrCatchUpPlaying(channel)
    val currentNowTickMillis = currentLongValue(epgNowTickMillis)
    // The provider label is only shown for combined live sources; a blank name falls back to the known provider names.
    val providerLabelForChannel = homeUiState(uiState).currentCombinedProfileMembers
        .firstOrNull { it.providerId == channel.providerId }
        ?.providerName
        ?.ifBlank { providerNames[channel.providerId] }
        ?.takeIf { homeUiState(uiState).isCombinedLiveSource }
    val isReorderModeActive = homeUiState(uiState).isChannelReorderMode
    val liveBadgeContentDescription = stringResource(R.string.card_live_badge)
    val noScheduleContentDescription = stringResource(R.string.label_no_schedule)
    val lockedContentDescription = stringResource(R.string.a11y_locked)
    val movingBadgeContentDescription = stringResource(R.string.badge_moving)
    val savedBadgeContentDescription = stringResource(R.string.badge_saved)
    val catchUpBadgeContentDescription = stringResource(R.string.badge_catch_up)
    // buildString is inline, so stringResource can be called inside it during composition. Each
    // optional part after the channel label is prefixed with ". ".
    val channelContentDescription = buildString {
        val archiveCapability = channel.archivePlaybackCapability()
        // A number of 0 or below is treated as absent and only the name is used. A number of 7
        // goes into the numbered resource along with the name.
        append(
            channel.number.takeIf { it > 0 }
                ?.let { stringResource(R.string.a11y_channel_with_number, it, channel.name) }
                ?: channel.name
        )
        // Blank or missing titles add no now-playing part.
        channel.currentProgram?.title?.takeIf { it.isNotBlank() }?.let {
            append(". ")
            append(stringResource(R.string.a11y_now_playing, it))
        }
        if (channel.isFavorite) {
            append(". ")
            append(stringResource(R.string.a11y_favorite))
        }
        if (archiveCapability.canBuildReplayCandidate) {
            append(". ")
            append(stringResource(R.string.a11y_catch_up_available))
        }
    }

    LiveChannelRowSurface(
        channel = channel,
        currentNowTickMillis = currentNowTickMillis,
        onClick = {
            onChannelClick(
                isPhoneLayout,
                isSelected,
                channel,
                isCurrentOrCatchUpPlaying,
                contentSurfaceIsLive,
                viewModel,
                onPlayCatchUpProgram,
                onChannelActivated,
                previewingChannel,
                showChannelMenu,
                uiState,
                dialogChannel,
                handoffPending
            )
        },
        providerLabel = providerLabelForChannel,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(channelFocusRequester)
            .onFocusChanged { focusState ->
                if (focusState.isFocused) {
                    // Focus records both the channel id and the remote shortcut target, so
                    // shortcuts act on the focused row.
                    setFocusedChannelId(focusedChannelId, channel.id)
                    setFocusedRemoteShortcutTarget(
                        focusedRemoteShortcutTarget,
                        FocusedRemoteShortcutTarget.ChannelTarget(channel)
                    )
                } else {
                    // Clears the target only if it still points at this channel, so a row losing
                    // focus never wipes a target another row has already set.
                    if (focusedRemoteTarget(focusedRemoteShortcutTarget)
                            .let { it is FocusedRemoteShortcutTarget.ChannelTarget && it.channel.id == channel.id }
                    ) {
                        setFocusedRemoteShortcutTarget(focusedRemoteShortcutTarget, null)
                    }
                }
            },
        onLongClick = {
            onChannelMenu(isPhoneLayout, viewModel, channel, showChannelMenu, dialogSourceType)
        },
        isCurrentOrCatchUpPlaying = isCurrentOrCatchUpPlaying,
        isReorderModeActive = isReorderModeActive,
        isSelected = isSelected,
        rowHeight = rowHeight,
        liveBadgeContentDescription = liveBadgeContentDescription,
        noScheduleContentDescription = noScheduleContentDescription,
        lockedContentDescription = lockedContentDescription,
        movingBadgeContentDescription = movingBadgeContentDescription,
        savedBadgeContentDescription = savedBadgeContentDescription,
        catchUpBadgeContentDescription = catchUpBadgeContentDescription,
        contentDescription = channelContentDescription
    )
}

// Handles a click on a channel row: toggles the selection on phone layouts, closes an open
// channel menu, or otherwise opens or previews the channel.
private fun onChannelClick(
    isPhoneLayout: Boolean,
    reducedPreviewDensity: Boolean,
    channel: Channel,
    isCurrentCatchUpOrPlaying: Boolean,
    contentSurfaceIsLive: Boolean,
    viewModel: HomeViewModel,
    onPlayCatchUpProgram: (Channel, Category?, Program?, Long?, Long?) -> Unit,
    onChannelActivated: (Channel) -> Program?,
    previewingChannelId: MutableState<Channel?>,
    showDialog: MutableState<Boolean>,
    uiState: State<HomeUiState>,
    dialogChannel: MutableState<Channel?>,
    isReorderModeActive: MutableState<Boolean>
) {
    if (isPhoneLayout) {
        // The caller passes isSelected here, so on phones a click on the selected row clears the
        // preview and any other row starts previewing.
        setPreviewChannel(previewingChannelId, if (reducedPreviewDensity) null else channel)
    } else if (isDialogShown(showDialog)) {
        // While the channel menu is open, a click only closes it and neither plays nor previews.
        setDialogShown(showDialog, false)
    } else if (!homeUiState(uiState).showDialog) {
        // A channel that is already playing, live or catch-up, is not restarted. It is recorded
        // for the dialog and the pending handoff flag is set.
        if (isCurrentCatchUpOrPlaying) {
            setDialogChannel(dialogChannel, channel)
            setHandoffPending(isReorderModeActive, true)
        } else if (contentSurfaceIsLive) {
            // On a live surface, the first click previews and a second click on the previewed
            // channel plays it.
            if (viewModel.isPreviewing(channel.id)) {
                // If the preview cannot be handed off, it is cleared before playback is requested.
                if (!viewModel.beginPreviewHandoff(channel)) {
                    viewModel.clearPreview()
                }
                // The profile id is passed only for combined M3U sources and is null for any other
                // source.
                onPlayCatchUpProgram(
                    channel,
                    homeUiState(uiState).selectedCategory,
                    onChannelActivated(channel),
                    (homeUiState(uiState).activeLiveSource as? ActiveLiveSource.CombinedM3uSource)?.profileId,
                    homeUiState(uiState).selectedCombinedSourceProviderId
                )
            } else {
                viewModel.previewChannel(channel)
            }
        } else {
            // Surfaces that are not live skip the preview step and play on the first click.
            onPlayCatchUpProgram(
                channel,
                homeUiState(uiState).selectedCategory,
                onChannelActivated(channel),
                (homeUiState(uiState).activeLiveSource as? ActiveLiveSource.CombinedM3uSource)?.profileId,
                homeUiState(uiState).selectedCombinedSourceProviderId
            )
        }
    }
}

private fun onChannelMenu(
    isPhoneLayout: Boolean,
    viewModel: HomeViewModel,
    channel: Channel,
    showDialog: MutableState<Boolean>,
    dialogSourceType: MutableState<String?>
) {
    // Long-press opens no menu on phone layouts.
    if (!isPhoneLayout) {
        setDialogShown(showDialog, true)
        // The menu flag and its source are set before the view model is told which channel the
        // dialog is for.
        setDialogSource(dialogSourceType, "CHANNEL")
        viewModel.onShowDialog(channel)
    }
}
