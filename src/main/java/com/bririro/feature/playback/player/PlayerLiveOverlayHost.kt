/*
 * Draws the live-TV overlays that sit over the player: a numeric channel-entry overlay and, inside
 * a Box, the channel list, category list, EPG and channel-info bar. Whether each overlay shows is
 * decided by the caller's boolean flags. Each overlay reads its data from PlayerViewModel state
 * flows through lifecycle-aware collection. User actions go either to view-model methods or to
 * caller callbacks for modals, picture-in-picture, the recording-action runner and the cast route
 * chooser. The two list panels share one edge chosen by endAligned, the EPG takes the opposite
 * edge, and the info bar sits at the bottom centre.
 */
package com.bririro.feature.playback.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.bririro.domain.model.Channel
import com.bririro.domain.model.VideoFormat
import com.bririro.feature.playback.cast.CastConnectionState
import com.bririro.feature.playback.player.overlay.CategoryListOverlay
import com.bririro.feature.playback.player.overlay.ChannelInfoOverlay
import com.bririro.feature.playback.player.overlay.ChannelListOverlay
import com.bririro.feature.playback.player.overlay.EpgOverlay
import com.bririro.feature.playback.player.overlay.PlayerNumericInputOverlay
import com.bririro.player.TrackType

/**
 * Shows the numeric channel-entry overlay and feeds it the view model's typed digits.
 */
@Composable
internal fun PlayerNumericInputOverlayHost(
    viewModel: PlayerViewModel,
    visible: Boolean,
    modifier: Modifier = Modifier
) {
    // Returning early skips both the flow collection and the overlay while hidden, so the overlay
    // below is only reached with visible equal to true.
    if (!visible) return
    val numericChannelInput by viewModel.numericChannelInput.collectAsStateWithLifecycle()
    PlayerNumericInputOverlay(
        numericInput = numericChannelInput,
        visible = visible,
        modifier = modifier
    )
}

/**
 * Lays out the four live overlays in the caller's BoxScope. It uses align, which is why it is a
 * BoxScope extension. Focus requesters are handed down so the caller can move focus into whichever
 * panel opens.
 */
@Composable
internal fun BoxScope.PlayerLiveOverlayHost(
    viewModel: PlayerViewModel,
    endAligned: Boolean,
    panelWidth: Dp,
    sidePanelWidth: Dp,
    channelListVisible: Boolean,
    categoryListVisible: Boolean,
    epgVisible: Boolean,
    channelInfoVisible: Boolean,
    channelTitle: String? = null,
    channelSubtitle: String? = null,
    sourceOptions: List<LiveSourceOption> = emptyList(),
    onSourceSelected: ((String) -> Unit)? = null,
    channelInfoEndAligned: Boolean = false,
    showChannelInfoControls: Boolean = false,
    onDismiss: () -> Unit = {},
    channel: Channel?,
    fallbackChannelId: Long,
    channelNumber: Int,
    channelListFocusRequester: FocusRequester,
    categoryListFocusRequester: FocusRequester,
    channelInfoFocusRequester: FocusRequester,
    isPlaying: Boolean,
    aspectRatioLabel: String,
    showAspectRatioControl: Boolean,
    videoFormat: VideoFormat,
    onOpenModal: (PlayerModal) -> Unit,
    onEnterPictureInPicture: () -> Unit,
    onRunRecordingAction: (() -> Unit) -> Unit,
    onOpenCastRouteChooser: () -> Unit,
    onTransientPanelVisibilityChanged: (Boolean) -> Unit
) {
    // These flows are collected whether or not any panel is visible, because the channel list, the
    // EPG and the info bar read several of them in common, such as lastVisitedCategory and
    // currentProgram.
    val availableCategories by viewModel.availableCategories.collectAsStateWithLifecycle()
    val parentalControlLevel by viewModel.parentalControlLevel.collectAsStateWithLifecycle()
    val activeCategoryId by viewModel.activeCategoryId.collectAsStateWithLifecycle()
    val currentChannelList by viewModel.currentChannelList.collectAsStateWithLifecycle()
    val recentChannels by viewModel.recentChannels.collectAsStateWithLifecycle()
    val lastVisitedCategory by viewModel.lastVisitedCategory.collectAsStateWithLifecycle()
    val currentProgram by viewModel.currentProgram.collectAsStateWithLifecycle()
    val nextProgram by viewModel.nextProgram.collectAsStateWithLifecycle()
    val upcomingPrograms by viewModel.upcomingPrograms.collectAsStateWithLifecycle()
    val pastPrograms by viewModel.pastPrograms.collectAsStateWithLifecycle()
    // The channel list slides in from the edge it is pinned to. The offset lambda receives the
    // panel's full width, so a 600 px panel starts at +600 when end-aligned (off the right edge)
    // or at -600 when start-aligned (off the left edge). focusGroup keeps directional focus moves
    // grouped within the panel.
    AnimatedVisibility(
        visible = channelListVisible,
        modifier = Modifier
            .align(if (endAligned) Alignment.TopEnd else Alignment.TopStart)
            .fillMaxHeight()
            .width(panelWidth)
            .focusGroup(),
        enter = slideInHorizontally(initialOffsetX = { if (endAligned) it else -it }),
        exit = slideOutHorizontally(targetOffsetX = { if (endAligned) it else -it })
    ) {
        // When channel is null, the highlighted entry falls back to fallbackChannelId, so the list
        // can still mark the playing channel while the Channel object is unavailable.
        ChannelListOverlay(
            channels = currentChannelList,
            recentChannels = recentChannels,
            currentChannelId = channel?.id ?: fallbackChannelId,
            initialFocusRequester = channelListFocusRequester,
            categoryTitle = lastVisitedCategory?.name,
            onChannelSelected = viewModel::loadChannel,
            onFocusMode = viewModel::setChannelListFocusMode,
            onPinnedFocusRequest = viewModel::focusPinnedChannels,
            onPinToggle = viewModel::toggleRecentChannelPin,
            onRecentChannelsClear = viewModel::clearRecentChannelsExceptPinned
        )
    }
    // The category list uses the same alignment, width and slide direction as the channel list, so
    // the two panels occupy the same slot on screen.
    AnimatedVisibility(
        visible = categoryListVisible,
        modifier = Modifier
            .align(if (endAligned) Alignment.TopEnd else Alignment.TopStart)
            .fillMaxHeight()
            .width(panelWidth)
            .focusGroup(),
        enter = slideInHorizontally(initialOffsetX = { if (endAligned) it else -it }),
        exit = slideOutHorizontally(targetOffsetX = { if (endAligned) it else -it })
    ) {
        // With the level outside 1..2, for example 0 or 3, the predicate returns false for every
        // category. Within 1..2, only categories flagged adult or user-protected are locked.
        CategoryListOverlay(
            categories = availableCategories,
            activeCategoryId = activeCategoryId,
            initialFocusRequester = categoryListFocusRequester,
            // Adult or user-protected categories are locked at parental levels 1 and 2
            isCategoryLocked = { category ->
                parentalControlLevel in 1..2 && (category.isAdult || category.isUserProtected)
            },
            onCategorySelected = viewModel::selectCategory,
            onCategoryPinToggle = viewModel::setProviderCategoryPinned,
            onHiddenCategoryToggle = viewModel::setProviderCategoryHidden
        )
    }
    // The EPG mirrors the list panels. It is aligned to the opposite edge, uses sidePanelWidth,
    // and flips the sign of the slide offset so it enters from its own edge.
    AnimatedVisibility(
        visible = epgVisible,
        modifier = Modifier
            .align(if (endAligned) Alignment.TopStart else Alignment.TopEnd)
            .fillMaxHeight()
            .width(sidePanelWidth)
            .focusGroup(),
        enter = slideInHorizontally(initialOffsetX = { if (endAligned) -it else it }),
        exit = slideOutHorizontally(targetOffsetX = { if (endAligned) -it else it })
    ) {
        // In onProgramHistory the modal is requested before closeOverlays runs, so the modal is
        // asked for while the EPG is still shown.
        EpgOverlay(
            channel = channel,
            channelNumber = channelNumber,
            currentProgram = currentProgram,
            nextProgram = nextProgram,
            upcomingPrograms = upcomingPrograms,
            onProgramSelected = viewModel::openArchiveProgram,
            onProgramHistory = {
                onOpenModal(PlayerModal.ProgramHistory)
                closeOverlays(viewModel)
            },
            onLiveEdge = viewModel::returnToLive,
            pastPrograms = pastPrograms
        )
    }
    // The info bar spans the full width at the bottom and fades rather than slides, because it is
    // not attached to a side edge.
    AnimatedVisibility(
        visible = channelInfoVisible,
        modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().focusGroup(),
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // These flows are collected inside the AnimatedVisibility content. They are therefore only
        // observed while the info bar is composed, that is, while it is visible or still fading
        // out.
        val audioTracks by viewModel.availableAudioTracks.collectAsStateWithLifecycle()
        val subtitleTracks by viewModel.availableSubtitleTracks.collectAsStateWithLifecycle()
        val videoQualities by viewModel.availableVideoQualities.collectAsStateWithLifecycle()
        val liveTranslationAvailable by viewModel.liveTranslationAvailable.collectAsStateWithLifecycle()
        val currentChannelRecording by viewModel.currentChannelRecording.collectAsStateWithLifecycle()
        val isMuted by viewModel.isMuted.collectAsStateWithLifecycle()
        val audioVideoSyncEnabled by viewModel.audioVideoSyncEnabled.collectAsStateWithLifecycle()
        val castConnectionState by viewModel.castConnectionState.collectAsStateWithLifecycle()
        val timeshiftUiState by viewModel.timeshiftUiState.collectAsStateWithLifecycle()
        // Recording and report actions are not run directly. Each view-model method is handed to
        // onRunRecordingAction, which receives the function and decides whether and when to invoke
        // it. Track counts are passed as sizes only. sourceCount is 0 when either the channel or
        // its variants are null. Cast selection is enabled only in the CONNECTED state.
        // onPlayPause picks pause or play from the isPlaying value captured at this composition.
        // Opening the EPG or the categories first calls closeChannelInfoOverlay, then the opener,
        // in that order.
        ChannelInfoOverlay(
            channelTitle = channelTitle,
            channelSubtitle = channelSubtitle,
            sourceOptions = sourceOptions,
            onSourceSelected = onSourceSelected,
            endAligned = channelInfoEndAligned,
            channel = channel,
            channelNumber = channelNumber,
            currentProgram = currentProgram,
            nextProgram = nextProgram,
            initialFocusRequester = channelInfoFocusRequester,
            categoryTitle = lastVisitedCategory?.name,
            onOpenProviderInfo = viewModel::openProviderInfo,
            onNumericInput = viewModel::appendNumericDigit,
            onOpenEpg = {
                closeChannelInfoOverlay(viewModel)
                openEpgOverlay(viewModel)
            },
            onOpenCategories = {
                closeChannelInfoOverlay(viewModel)
                openLastVisitedCategory(viewModel)
            },
            recordingStatus = currentChannelRecording?.status,
            onReportChannel = { onRunRecordingAction(viewModel::reportCurrentChannel) },
            onReportScheduleConflict = viewModel::reportScheduleConflict,
            onRecordNow = { onRunRecordingAction(viewModel::startRecordingCurrentProgram) },
            onScheduleRecording = { onRunRecordingAction(viewModel::scheduleRecordingCurrentProgram) },
            onStopRecording = { onRunRecordingAction(viewModel::stopCurrentRecording) },
            onWatchRecording = viewModel::watchCurrentRecording,
            onShowHistory = { onOpenModal(PlayerModal.ProgramHistory) },
            onOpenSettings = viewModel::openSettingsAndClose,
            onClosePlayer = viewModel::returnToMainAndClose,
            onPlayPause = { if (isPlaying) viewModel.pause() else viewModel.play() },
            onShowChannelList = viewModel::openChannelList,
            onShowCategories = viewModel::openCategoryList,
            onShowAudioAAC = viewModel::showAudioAAC,
            isPlaying = isPlaying,
            aspectRatioLabel = aspectRatioLabel,
            showAspectRatioControl = showAspectRatioControl,
            onSplitScreenRequest = { onOpenModal(PlayerModal.Split) },
            availableSubtitles = subtitleTracks.size,
            liveTranslationAvailable = liveTranslationAvailable,
            availableAudioTracks = audioTracks.size,
            qualityTrackCount = videoQualities.size,
            sourceCount = channel?.variants?.size ?: 0,
            isMuted = isMuted,
            onToggleMute = viewModel::toggleMute,
            onTextTracks = { onOpenModal(PlayerModal.TrackSelection(TrackType.TEXT)) },
            onAudioTracks = { onOpenModal(PlayerModal.TrackSelection(TrackType.AUDIO)) },
            onQualityTracks = { onOpenModal(PlayerModal.TrackSelection(TrackType.VIDEO)) },
            onSources = { onOpenModal(PlayerModal.VariantSelection) },
            onAudioVideoOffset = { onOpenModal(PlayerModal.AudioVideoOffset) },
            audioVideoSyncEnabled = audioVideoSyncEnabled,
            onEnterPictureInPicture = onEnterPictureInPicture,
            castSelectionEnabled = castConnectionState == CastConnectionState.CONNECTED,
            onCastCurrentMedia = { viewModel.castCurrentMedia(onOpenRouteChooser = onOpenCastRouteChooser) },
            onTunerStatus = viewModel::refreshTunerStatus,
            timeshiftState = timeshiftUiState,
            onInteractionStateChanged = onTransientPanelVisibilityChanged,
            resolutionLabel = buildChannelInfoResolutionLabel(videoFormat),
            showControls = showChannelInfoControls,
            onDismiss = onDismiss,
            onToggleLiveTranslation = viewModel::toggleLiveTranslation
        )
    }
}

/**
 * Builds the resolution text for the info bar, or returns null when there is nothing to show. An
 * empty format or a blank resolution label gives null. A label of "1080p" with no frame-rate label
 * gives "1080p". The same label with a frame-rate label of "50" gives "1080p · 50fps".
 */
private fun buildChannelInfoResolutionLabel(videoFormat: VideoFormat): String? {
    if (videoFormat.isEmpty || videoFormat.resolutionLabel.isBlank()) return null
    // The elvis return ends the function early with the bare resolution label when frameRateLabel
    // is null, so "fps" is never appended without a number.
    val fps = videoFormat.frameRateLabel ?: return videoFormat.resolutionLabel
    return "${videoFormat.resolutionLabel} · ${fps}fps"
}
