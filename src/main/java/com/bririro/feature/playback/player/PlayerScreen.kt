/*
 * Draws the fullscreen player in Compose on top of PlayerViewModel and its engine. PlayerScreen
 * first either sends the stream to an external player and leaves, or asks the view model to open
 * the request. It then collects the view model's and the engine's state flows and layers the
 * video, the header, the live overlays or VOD controls, the open modal, the clock, numeric entry,
 * diagnostics, notices, the resume prompt and the close confirmation. Keys go through one
 * remembered PlayerKeyInputHandler that reads the latest input state, and a modal opens when a new
 * PlayerModalState copy is written. The private helpers build the modals and format times and
 * labels, and PlayerRoute feeds a navigation request into PlayerScreen.
 */
package com.bririro.feature.playback.player

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bririro.app.diagnostics.ExternalPlayerProbeActivity
import com.bririro.app.playback.MainActivityPlaybackPlatformOperations
import com.bririro.app.playback.rememberPlaybackPlatformHost
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.ExternalPlaybackMode
import com.bririro.domain.model.LiveClockFont
import com.bririro.domain.model.LiveClockPosition
import com.bririro.domain.model.LiveClockSize
import com.bririro.feature.live.presentation.time.createLiveTimeFormat
import com.bririro.feature.playback.R
import com.bririro.feature.playback.api.PlaybackPictureInPictureState
import com.bririro.feature.playback.multiview.MultiViewPlannerDialog
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.feature.playback.player.overlay.ComposableSingletons
import com.bririro.feature.playback.player.overlay.EpisodeFocusLeftLink
import com.bririro.feature.playback.player.overlay.EpisodeListItemContent
import com.bririro.feature.playback.player.overlay.EpisodeSelectAction
import com.bririro.feature.playback.player.overlay.NoContentType
import com.bririro.feature.playback.player.overlay.SeasonItemContent
import com.bririro.feature.playback.player.overlay.SeasonItemContentType
import com.bririro.feature.playback.player.overlay.SeasonItemKey
import com.bririro.player.PLAYER_TRACK_AUTO_ID
import com.bririro.player.PlayerEngine
import com.bririro.player.TrackType
import com.bririro.player.PlayerRenderSurfaceType
import com.bririro.player.PlayerSurfaceResizeMode
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The fullscreen player: the video, the live overlays (channel info with now/next, the channel
 * list, numeric entry), the notices and the resume prompt. Opened by route `player` with the
 * request's values, or by the gateway's player activity with a plain stream URL and its sources.
 */
@Composable
fun PlayerScreen(
    streamUrl: String,
    channelName: String,
    onBack: () -> Unit,
    channelLogo: String? = null,
    headerSubtitle: String? = null,
    channelId: Long = -1L,
    providerId: Long = -1L,
    contentType: String = "LIVE",
    categoryId: Long? = null,
    epgChannelId: String? = null,
    seriesId: Long? = null,
    currentQualityLabel: String? = null,
    liveSourceOptions: List<LiveSourceOption> = emptyList(),
    onLiveSourceSelected: (String) -> Unit = {},
    liveSourceSwitchLoading: Boolean = false,
    onOpenSettings: () -> Unit = onBack,
    onReturnToMain: () -> Unit = onBack,
    onOpenMultiView: () -> Unit = onBack,
    request: PlayerNavigationRequest? = null
) {
    // Scoped by Hilt beyond this composable, so the view model and its engine survive
    // recomposition.
    val viewModel: PlayerViewModel = hiltViewModel()
    val context = LocalContext.current
    // Restarts, cancelling the previous run, only when the URL, channel, provider or content type
    // change; a new title or category alone does not reopen playback.
    LaunchedEffect(streamUrl, channelId, providerId, contentType) {
        // In the external mode the stream goes to another app's player, which ExternalPlayerProbeActivity finds,
        // prepared as the app's own player has it (a plugin's token).
        if (viewModel.playerPreferencesCoordinator.playerExternalPlaybackMode.first() == ExternalPlaybackMode.EXTERNAL_PLAYER) {
            // valueOf is case-sensitive, so a string that exactly names no ContentType constant,
            // such as a lower-case "live", is played as LIVE instead of throwing.
            val type = runCatching { ContentType.valueOf(contentType) }.getOrDefault(ContentType.LIVE)
            // The last two arguments are passed as null, and only the resolved streamInfo is used;
            // it may be null.
            val resolved = viewModel.playerContentResolver.resolve(streamUrl, channelId, providerId, type, channelName, null, null).streamInfo
            // If resolution yields no stream, the raw URL goes out unprepared; otherwise the
            // prepared URL is used, which is the resolved URL itself when preparation fails.
            val stream = resolved?.let { viewModel.playerPreparationCoordinator.prepareStream(it).url } ?: streamUrl
            // Starting the activity and leaving the screen run on the main thread. onBack follows
            // the launch, so this screen closes instead of opening the request.
            withContext(Dispatchers.Main) {
                context.startActivity(
                    Intent(context, ExternalPlayerProbeActivity::class.java).setData(Uri.parse(stream)).putExtra(Intent.EXTRA_TITLE, channelName)
                )
                onBack()
            }
            // Returning here skips viewModel.open, so the in-app engine never prepares anything in
            // the external mode.
            return@LaunchedEffect
        }
        // A request handed in by the route is opened as given and keeps fields that the rebuilt
        // fallback would not carry. The fallback holds only this screen's own parameters.
        viewModel.open(
            request ?: PlayerNavigationRequest(
                streamUrl = streamUrl,
                title = channelName,
                channelId = channelId,
                providerId = providerId,
                contentType = contentType,
                epgChannelId = epgChannelId,
                categoryId = categoryId,
                seriesId = seriesId
            )
        )
    }
    val engine = viewModel.playerEngine
    // Each collectAsStateWithLifecycle here stops collecting while the lifecycle is below STARTED,
    // so values freeze in the background and catch up on return.
    val playbackState by engine.playbackState.collectAsStateWithLifecycle()
    // Kept as a State object rather than a delegated value. This lets the key handler, which is
    // built once, read the current value when a key arrives.
    val isPlayingState = engine.isPlaying.collectAsStateWithLifecycle()
    val title by viewModel.title.collectAsStateWithLifecycle()
    val nowNext by viewModel.nowNext.collectAsStateWithLifecycle()
    // Also kept as State, because the tap gesture handler receives the object and reads .value
    // when a tap arrives.
    val showControlsState = viewModel.showControls.collectAsStateWithLifecycle()
    val showChannelInfo by viewModel.showChannelInfo.collectAsStateWithLifecycle()
    val showChannelList by viewModel.showChannelList.collectAsStateWithLifecycle()
    val showCategoryList by viewModel.showCategoryList.collectAsStateWithLifecycle()
    val showEpg by viewModel.showEpg.collectAsStateWithLifecycle()
    val numericInput by viewModel.numericInput.collectAsStateWithLifecycle()
    val notice by viewModel.notice.collectAsStateWithLifecycle()
    val resumePrompt by viewModel.resumePrompt.collectAsStateWithLifecycle()
    val timeshift by viewModel.timeshiftUiState.collectAsStateWithLifecycle()
    val resolution by viewModel.playbackResolutionUiState.collectAsStateWithLifecycle()
    val channels by viewModel.currentChannelFlowList.collectAsStateWithLifecycle()
    val currentChannel by viewModel.currentChannelFlow.collectAsStateWithLifecycle()
    val host = rememberPlaybackPlatformHost()
    // Without a platform host, a MutableStateFlow(false) is used, so the screen acts as never in
    // picture-in-picture. remember(host) builds that flow once per host, so collection does not
    // restart on each recomposition.
    val isInPictureInPictureMode by remember(host) { host?.pictureInPictureMode ?: MutableStateFlow(false) }.collectAsStateWithLifecycle()
    // Marks picture-in-picture as enabled on the host once per host value; it does nothing when
    // there is no host.
    LaunchedEffect(host) { host?.updatePictureInPictureState(PlaybackPictureInPictureState(enabled = true)) }
    // Plain remembered state rather than view model state, so an open modal is lost when the
    // screen leaves composition; only one modal can be open because the state holds a single
    // current.
    val modalState = remember { mutableStateOf(PlayerModalState()) }
    // Holds the time the close confirmation was opened and is handed to the key handler and to
    // dismissClosePlaybackConfirmation.
    val closeConfirmationOpenedAtMs = remember { mutableLongStateOf(0L) }
    val showCloseConfirmation = remember { mutableStateOf(false) }
    val isCatchUp = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val channelListFocusRequester = remember { FocusRequester() }
    val categoryListFocusRequester = remember { FocusRequester() }
    val channelInfoFocusRequester = remember { FocusRequester() }
    val videoFormat by engine.videoFormat.collectAsStateWithLifecycle()
    val showDiagnostics by viewModel.showDiagnostics.collectAsStateWithLifecycle()
    val exitTarget by viewModel.exitTarget.collectAsStateWithLifecycle()
    val preferences by viewModel.playerPreferencesUiState.collectAsStateWithLifecycle()
    // A non-null target is first cleared through onExitHandled and then routed. SETTINGS opens the
    // settings, and any other target returns to the main screen.
    LaunchedEffect(exitTarget) {
        val target = exitTarget ?: return@LaunchedEffect
        viewModel.onExitHandled()
        if (target == PlayerExitTarget.SETTINGS) onOpenSettings() else onReturnToMain()
    }
    // Only the channel list, the category list and the EPG count here; channel info, the controls
    // and modals do not close on Back through this flag.
    val anyOverlayVisible = showChannelList || showCategoryList || showEpg
    // Compared with the raw string, so only exactly "LIVE" gets the live overlays and the clock;
    // every other value gets the VOD controls.
    val isLive = contentType == "LIVE"

    // Back works in priority order. Open overlays close first. Then, when settings ask for
    // confirmation, the dialog opens and its opening time is recorded. Otherwise the screen is
    // left.
    val handleBackPress: () -> Unit = {
        when {
            anyOverlayVisible -> viewModel.closeOverlays()
            // Settings' "Confirm close playback": Back asks first.
            preferences.confirmClosePlayback -> {
                closeConfirmationOpenedAtMs.longValue = System.currentTimeMillis()
                showCloseConfirmation.value = true
            }
            else -> onBack()
        }
    }
    // The key handler is remembered once, so it reaches the back press of the latest composition.
    val currentHandleBackPress by rememberUpdatedState(handleBackPress)
    // Rebuilt on every recomposition and read through rememberUpdatedState, so the handler's
    // playerInputState lambda always sees the newest overlay, modal and confirmation flags.
    // isSeries holds only for the exact string "SERIES_EPISODE".
    val inputState by rememberUpdatedState(
        PlayerInputState(
            isLive = isLive,
            showControls = showControlsState.value,
            modal = modalState.value.current,
            showChannelInfo = showChannelInfo,
            showChannelList = showChannelList,
            showCategoryList = showCategoryList,
            showEpg = showEpg,
            numericInputActive = numericInput.isNotEmpty(),
            closePlaybackConfirmationVisible = showCloseConfirmation.value,
            isSeries = contentType == "SERIES_EPISODE"
        )
    )
    // Remembered per view model, so one handler lives across recompositions. Values that change
    // reach it only through lambdas and State objects; plain captured values would stay at their
    // first-composition values.
    val keyHandler = remember(viewModel) {
        PlayerKeyInputHandler(
            viewModel = viewModel,
            playerInputState = { inputState },
            handleBackPress = { currentHandleBackPress() },
            modalState = modalState,
            isPlaying = isPlayingState,
            closePlaybackConfirmationOpenedAtMs = closeConfirmationOpenedAtMs,
            showClosePlaybackConfirmation = showCloseConfirmation
        )
    }
    // The system Back callback uses the same handleBackPress that the key handler reaches, so both
    // follow the same order.
    BackHandler { handleBackPress() }

    // Receives the current playback, picture-in-picture and controls state on every recomposition,
    // with standby prevention switched off for this screen.
    PlayerLifecycleHost(
        host = host,
        playbackState = playbackState,
        isPlaying = isPlayingState.value,
        isInPictureInPictureMode = isInPictureInPictureMode,
        showControls = showControlsState.value,
        preventStandbyDuringPlayback = false,
        viewModel = viewModel
    )

    // The root box takes keys and focus. The key handler receives events while focus is on this
    // box or inside it, and the effect at the end of the screen gives focus back here whenever
    // nothing else is open.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onKeyEvent(keyHandler)
            .focusRequester(focusRequester)
            .focusable()
            .pointerInput(anyOverlayVisible, contentType) {
                // pointerInput restarts when anyOverlayVisible or contentType change, which builds
                // a new tap handler with those values. showControlsState and isCatchUp are passed
                // as State, so they are read live.
                with(PlayerTapGestureHandler(viewModel, anyOverlayVisible, contentType, showControlsState, isCatchUp)) { invoke() }
            }
    ) {
        // Drawn first, so every later child of the Box is stacked above the video.
        PlayerVideoSurface(
            playerEngine = engine,
            resizeMode = PlayerSurfaceResizeMode.FIT,
            surfaceType = PlayerRenderSurfaceType.AUTO,
            modifier = Modifier.fillMaxSize()
        )
        Column(modifier = Modifier.align(Alignment.TopStart).padding(24.dp)) {
            // The view model's title wins; while it is blank, the name the screen was opened with
            // is shown.
            Text(title.ifBlank { channelName }, color = Color.White)
            headerSubtitle?.let { Text(it, color = Color.LightGray) }
            // A null, empty or whitespace-only quality label shows nothing.
            currentQualityLabel?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.LightGray) }
            if (timeshift.paused) Text(stringResource(R.string.player_pause), color = Color.White)
            (resolution as? PlaybackResolutionUiState.Failure)?.let { Text(it.message, color = Color.White) }
        }
        if (isLive) {
            // onSourceSelected becomes null while liveSourceSwitchLoading is true, so no switch
            // callback is offered during a switch. channelNumber is the channel's own number, or 0
            // before currentChannel is known. onRunRecordingAction simply runs the action it is
            // given.
            PlayerLiveOverlayHost(
                viewModel = viewModel,
                endAligned = false,
                panelWidth = 360.dp,
                sidePanelWidth = 420.dp,
                channelListVisible = showChannelList,
                categoryListVisible = showCategoryList,
                epgVisible = showEpg,
                channelInfoVisible = showChannelInfo,
                channelTitle = title.ifBlank { channelName },
                channelSubtitle = headerSubtitle,
                sourceOptions = liveSourceOptions,
                onSourceSelected = onLiveSourceSelected.takeUnless { liveSourceSwitchLoading },
                showChannelInfoControls = true,
                onDismiss = viewModel::closeChannelInfoOverlay,
                channel = currentChannel,
                fallbackChannelId = channelId,
                channelNumber = currentChannel?.number ?: 0,
                channelListFocusRequester = channelListFocusRequester,
                categoryListFocusRequester = categoryListFocusRequester,
                channelInfoFocusRequester = channelInfoFocusRequester,
                isPlaying = isPlayingState.value,
                aspectRatioLabel = "",
                showAspectRatioControl = false,
                videoFormat = videoFormat,
                onOpenModal = { modalState.value = modalState.value.open(it) },
                onEnterPictureInPicture = { host?.enterPictureInPicture() },
                onRunRecordingAction = { it() },
                onOpenCastRouteChooser = { (host as? MainActivityPlaybackPlatformOperations)?.openCastRouteChooser() },
                onTransientPanelVisibilityChanged = { if (it) playerLiveOverlayInteraction(viewModel)() }
            )
        }
        // Film and episode controls appear only while showControls is true, and never for live
        // content.
        if (!isLive && showControlsState.value) {
            VodControls(
                viewModel = viewModel,
                isPlaying = isPlayingState.value,
                onOpenModal = { modalState.value = modalState.value.open(it) },
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
        (modalState.value.current as? PlayerModal.TrackSelection)?.let { modal ->
            TrackSelectionModal(
                viewModel = viewModel,
                type = modal.type,
                onDismiss = { modalState.value = modalState.value.dismiss() },
                modifier = Modifier.align(Alignment.Center)
            )
        }
        // Every modal below gets the same dismiss, which writes a copy with no current modal back
        // into modalState.
        val dismissModal = { modalState.value = modalState.value.dismiss() }
        // TrackSelection carries a track type, so it is matched by the type check above; here it
        // falls into else along with any modal that has no branch.
        when (modalState.value.current) {
            PlayerModal.EpisodePicker -> EpisodePickerModal(viewModel, onDismiss = dismissModal, modifier = Modifier.align(Alignment.Center))
            PlayerModal.ProgramHistory -> ProgramHistoryModal(viewModel, dismissModal, Modifier.align(Alignment.Center))
            PlayerModal.VariantSelection -> VariantSelectionModal(viewModel, dismissModal, Modifier.align(Alignment.Center))
            PlayerModal.AudioVideoOffset -> AudioVideoOffsetModal(viewModel, dismissModal, Modifier.align(Alignment.Center))
            // The channel into multiview, as Live TV's "Add to multiview" places it.
            PlayerModal.Split -> MultiViewPlannerDialog(channel = currentChannel, onDismiss = dismissModal, onLaunch = onOpenMultiView)
            else -> Unit
        }
        // The clock shows only for live content with the live clock switched on in settings, in
        // the corner chosen by liveClockAlignment.
        if (isLive && preferences.liveClockEnabled) {
            LiveClock(preferences, Modifier.align(liveClockAlignment(preferences.liveClockPosition)).padding(24.dp))
        }
        // Numeric entry shows as soon as it holds at least one character.
        PlayerNumericInputOverlayHost(viewModel, numericInput.isNotEmpty(), Modifier.align(Alignment.TopEnd).padding(24.dp))
        PlayerDiagnosticsHost(viewModel, visible = showDiagnostics, hidden = false, modifier = Modifier.align(Alignment.CenterEnd).padding(24.dp))
        // The buttons come from notice.actions in their given order. Each click goes to
        // onNoticeAction, and each label comes from noticeActionLabel.
        if (notice.isVisible) {
            Column(
                modifier = Modifier.align(Alignment.Center).background(Color(0xE6000000)).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(notice.message, color = Color.White)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    notice.actions.forEach { action ->
                        Button(onClick = { viewModel.onNoticeAction(action) }) { Text(stringResource(noticeActionLabel(action))) }
                    }
                }
            }
        }
        // Both buttons answer through onResumePromptAnswered, true for resume and false for start
        // over; the time shown is positionMs formatted as h:mm:ss.
        if (resumePrompt.show) {
            Column(
                modifier = Modifier.align(Alignment.Center).background(Color(0xE6000000)).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(stringResource(R.string.player_resume_title), color = Color.White)
                Text(formatPlaybackTime(resumePrompt.positionMs), color = Color.White)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { viewModel.onResumePromptAnswered(true) }) { Text(stringResource(R.string.player_resume)) }
                    Button(onClick = { viewModel.onResumePromptAnswered(false) }) { Text(stringResource(R.string.player_resume_start_over)) }
                }
            }
        }
        // The keep-watching choice receives focus when the dialog appears, so a select press by
        // default does not end playback. The confirm choice calls onBack directly.
        if (showCloseConfirmation.value) {
            // Remembered inside the if, so each opening of the dialog gets a fresh requester.
            val keepWatchingFocus = remember { FocusRequester() }
            Column(
                modifier = Modifier.align(Alignment.Center).width(420.dp).background(Color(0xE6000000)).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(stringResource(R.string.player_close_playback_title), color = Color.White)
                TvClickableSurface(
                    onClick = { dismissClosePlaybackConfirmation(closeConfirmationOpenedAtMs, showCloseConfirmation) },
                    modifier = Modifier.focusRequester(keepWatchingFocus),
                    content = ComposableSingletons.PlayerSystemOverlaysKt.cancelCloseLabel
                )
                TvClickableSurface(onClick = onBack, content = ComposableSingletons.PlayerSystemOverlaysKt.confirmCloseLabel)
            }
            // runCatching absorbs the IllegalStateException that requestFocus throws when the
            // requester is not attached yet.
            LaunchedEffect(Unit) { runCatching { keepWatchingFocus.requestFocus() } }
        }
    }
    // The player takes the keys back when the last panel, the controls, a modal or the close confirmation close.
    LaunchedEffect(anyOverlayVisible, showControlsState.value, modalState.value.current, showCloseConfirmation.value) {
        // Focus returns to the root box only when none of the four is open, so keys reach the key
        // handler again; while something is open, that UI keeps focus.
        if (!anyOverlayVisible && !showControlsState.value && modalState.value.current == null && !showCloseConfirmation.value) {
            runCatching { focusRequester.requestFocus() }
        }
    }
}

/** A film's or an episode's controls: the timeline with position and duration, seeking, pause and the tracks. */
@Composable
private fun VodControls(viewModel: PlayerViewModel, isPlaying: Boolean, onOpenModal: (PlayerModal) -> Unit, modifier: Modifier) {
    val engine = viewModel.playerEngine
    // Position, duration and chapters come straight from the engine, so the time text and the
    // timeline follow each emission.
    val position by engine.currentPosition.collectAsStateWithLifecycle()
    val duration by engine.duration.collectAsStateWithLifecycle()
    val chapters by engine.chapters.collectAsStateWithLifecycle()
    // Set by the timeline through onSeekPreviewPositionChanged. While it is non-null, the time
    // text shows it instead of the playing position.
    val previewPosition = remember { mutableStateOf<Long?>(null) }
    val playPauseFocus = remember { FocusRequester() }
    Column(modifier = modifier.fillMaxWidth().background(Color(0xCC000000)).padding(24.dp)) {
        // For example, position 3,725,000 ms with duration 5,400,000 ms shows "1:02:05 / 1:30:00".
        Text("${formatPlaybackTime(previewPosition.value ?: position)} / ${formatPlaybackTime(duration)}", color = Color.White)
        // The chapter passed in is the last one starting at or before the position; unlike
        // playbackStateCombiner, chapter end times are not checked here.
        VodTimeline(
            chapters = chapters,
            chapter = chapters.lastOrNull { it.startTimeMs <= position },
            position = position,
            duration = duration,
            onSeekToPosition = viewModel::seekTo,
            onSetScrubbingMode = viewModel::setScrubbingMode,
            onSeekPreviewPositionChanged = { previewPosition.value = it }
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = viewModel::seekBackward) { Text("-10 s") }
            // Toggles on the isPlaying value passed down from the screen: it pauses while playing
            // and plays otherwise, and its label follows the same value.
            Button(onClick = { if (isPlaying) viewModel.pause() else viewModel.play() }, modifier = Modifier.focusRequester(playPauseFocus)) {
                Text(if (isPlaying) "Pause" else "Play")
            }
            Button(onClick = viewModel::seekForward) { Text("+10 s") }
            Button(onClick = { onOpenModal(PlayerModal.TrackSelection(TrackType.AUDIO)) }) { Text("Audio") }
            Button(onClick = { onOpenModal(PlayerModal.TrackSelection(TrackType.TEXT)) }) { Text("Subtitles") }
        }
    }
    // Play/pause takes focus when the controls first appear.
    LaunchedEffect(Unit) { runCatching { playPauseFocus.requestFocus() } }
}

/** The modal PlayerModal.TrackSelection: the engine's tracks of the type; a choice is applied by the engine. */
@Composable
private fun TrackSelectionModal(viewModel: PlayerViewModel, type: TrackType, onDismiss: () -> Unit, modifier: Modifier) {
    // Each track type reads its own flow from the view model, and the list re-renders when that
    // flow emits.
    val tracksFlow = when (type) {
        TrackType.AUDIO -> viewModel.availableAudioTracks
        TrackType.TEXT -> viewModel.availableSubtitleTracks
        TrackType.VIDEO -> viewModel.availableVideoQualities
    }
    val tracks by tracksFlow.collectAsStateWithLifecycle()
    // Subtitles can be turned off; a quality can be left to the engine.
    val fixed = when (type) {
        TrackType.TEXT -> listOf("Off" to null)
        TrackType.VIDEO -> listOf("Auto" to PLAYER_TRACK_AUTO_ID)
        TrackType.AUDIO -> emptyList()
    }
    // Fixed entries come first. For example, a selected track labelled "English" with language
    // "en" shows "✓ English · en". The language is dropped when it equals the label, and a null
    // label leaves only the language.
    val entries = fixed + tracks.map { track ->
        (if (track.isSelected) "✓ " else "") + listOfNotNull(track.label, track.language?.takeIf { it != track.label }).joinToString(" · ") to track.id
    }
    val title = when (type) {
        TrackType.AUDIO -> "Audio tracks"
        TrackType.TEXT -> "Subtitles"
        TrackType.VIDEO -> "Quality"
    }
    // A choice applies the track through selectTrack, passing null for Off and
    // PLAYER_TRACK_AUTO_ID for Auto, then closes the modal.
    ChoiceModal(title, "No tracks", entries.map { (label, id) -> label to { viewModel.selectTrack(type, id); onDismiss() } }, modifier)
}

/** The modal PlayerModal.ProgramHistory: the channel's past programmes; a choice plays it from the archive. */
@Composable
private fun ProgramHistoryModal(viewModel: PlayerViewModel, onDismiss: () -> Unit, modifier: Modifier) {
    val programs by viewModel.pastPrograms.collectAsStateWithLifecycle()
    // Remembered once, so the formatter keeps the default locale of the first composition; start
    // times show as 24-hour hours and minutes.
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    // Each row opens its programme through openArchiveProgram and then closes the modal.
    ChoiceModal("Programme history", "No past programmes", programs.map { program ->
        "${timeFormat.format(program.startTime)} ${program.title}" to { viewModel.openArchiveProgram(program); onDismiss() }
    }, modifier)
}

/** The modal PlayerModal.VariantSelection: the channel's uploads; the one chosen plays and stays the channel's. */
@Composable
private fun VariantSelectionModal(viewModel: PlayerViewModel, onDismiss: () -> Unit, modifier: Modifier) {
    val channel by viewModel.currentChannelFlow.collectAsStateWithLifecycle()
    // The checkmark marks the variant whose rawChannelId equals the current channel's id. A
    // missing channel or a channel without variants shows "No other sources".
    ChoiceModal("Sources", "No other sources", channel?.variants.orEmpty().map { variant ->
        (if (variant.rawChannelId == channel?.id) "✓ " else "") + variant.originalName to { viewModel.selectLiveVariant(variant.rawChannelId); onDismiss() }
    }, modifier)
}

/** The modal PlayerModal.AudioVideoOffset: steps heard at once, kept as the channel's offset or reset to the settings'. */
@Composable
private fun AudioVideoOffsetModal(viewModel: PlayerViewModel, onDismiss: () -> Unit, modifier: Modifier) {
    val offset by viewModel.audioVideoOffsetUiState.collectAsStateWithLifecycle()
    // Each step builds on the effective offset of the latest composition. For example, two +50
    // presses from 0 preview 50 and then 100 once the state has emitted 50 between them.
    val effective = offset.effectiveOffsetMs
    // Keep stores the current effective value for the channel, and Reset passes null. Both close
    // the modal, while the step buttons leave it open.
    ChoiceModal("A/V offset: $effective ms", "", listOf(
        "-50 ms" to { viewModel.previewAudioVideoOffset(effective - 50) },
        "+50 ms" to { viewModel.previewAudioVideoOffset(effective + 50) },
        "Keep for this channel" to { viewModel.keepAudioVideoOffsetForChannel(effective); onDismiss() },
        "Reset" to { viewModel.keepAudioVideoOffsetForChannel(null); onDismiss() }
    ), modifier)
}

/** A modal's title and its choices as buttons, the first focused. */
@Composable
private fun ChoiceModal(title: String, emptyText: String, choices: List<Pair<String, () -> Unit>>, modifier: Modifier) {
    val firstFocus = remember { FocusRequester() }
    // The list is at most 360 dp tall; longer lists scroll inside the LazyColumn.
    Column(modifier = modifier.width(420.dp).background(Color(0xE6000000)).padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, color = Color.White)
        LazyColumn(modifier = Modifier.heightIn(max = 360.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(choices.size) { index ->
                val (label, choose) = choices[index]
                // Only the first button holds firstFocus. With no choices the requester stays
                // unattached, and runCatching in the effect absorbs the failed request.
                Button(onClick = choose, modifier = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier) { Text(label) }
            }
        }
        // The empty text replaces the list only when there are no choices at all.
        if (choices.isEmpty()) Text(emptyText, color = Color.LightGray)
    }
    LaunchedEffect(Unit) { runCatching { firstFocus.requestFocus() } }
}

/** The modal PlayerModal.EpisodePicker: the series' season tabs and the chosen season's episodes; a choice plays it. */
@Composable
private fun EpisodePickerModal(viewModel: PlayerViewModel, onDismiss: () -> Unit, modifier: Modifier) {
    val series by viewModel.currentSeries.collectAsStateWithLifecycle()
    val current by viewModel.currentEpisode.collectAsStateWithLifecycle()
    val seasons = series?.seasons.orEmpty()
    // Starts on the playing episode's season, else on the first season, else on 0. It is
    // remembered once, so a later change of episode does not move the tab.
    val selectedSeasonNumber = remember { mutableStateOf(current?.seasonNumber ?: seasons.firstOrNull()?.seasonNumber ?: 0) }
    // When no season has the selected number, for example in a series without seasons, the modal
    // draws nothing.
    val selectedSeason = seasons.firstOrNull { it.seasonNumber == selectedSeasonNumber.value } ?: return
    val seasonFocus = remember { FocusRequester() }
    val episodeFocus = remember { FocusRequester() }
    val seasonContent = SeasonItemContent(seasons, selectedSeason, seasonFocus, episodeFocus, selectedSeasonNumber)
    Column(modifier = modifier.width(520.dp).background(Color(0xE6000000)).padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Season numbers key the tabs, so tabs keep their identity when the list changes.
            // seasonContent draws each tab and gets the selected-number state to change it.
            items(seasons.size, key = SeasonItemKey({ it.seasonNumber }, seasons), contentType = SeasonItemContentType(NoContentType, seasons)) { index ->
                seasonContent(this, index)
            }
        }
        LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
            items(selectedSeason.episodes.size, contentType = NoContentType) { index ->
                val episode = selectedSeason.episodes[index]
                // The first episode holds episodeFocus, and EpisodeFocusLeftLink sets each row's
                // focus properties using its index and seasonFocus; a choice plays the episode and
                // then closes the modal.
                TvClickableSurface(
                    onClick = EpisodeSelectAction({ viewModel.playEpisode(it); onDismiss() }, episode),
                    modifier = (if (index == 0) Modifier.focusRequester(episodeFocus) else Modifier).focusProperties(EpisodeFocusLeftLink(index, seasonFocus))
                ) {
                    // A row is marked current only when both its season and episode numbers match
                    // the playing episode.
                    EpisodeListItemContent(episode, episode.seasonNumber == current?.seasonNumber && episode.episodeNumber == current?.episodeNumber)(this)
                }
            }
        }
    }
    // The season row takes focus when the picker opens.
    LaunchedEffect(Unit) { runCatching { seasonFocus.requestFocus() } }
}

/** Settings' live clock over a live channel: the time in the app's time format, in the chosen size and font. */
@Composable
private fun LiveClock(preferences: PlayerPreferencesUiState, modifier: Modifier) {
    // Wakes at each minute boundary. With value 125,000 ms the delay is 60,000 − 5,000 = 55,000
    // ms, so the next value lands near 180,000.
    val now by produceState(System.currentTimeMillis()) {
        while (true) {
            delay(60_000 - value % 60_000)
            value = System.currentTimeMillis()
        }
    }
    // The format is rebuilt only when the time format setting changes.
    val format = remember(preferences.timeFormat) { createLiveTimeFormat(preferences.timeFormat) }
    Text(
        format.format(Date(now)),
        color = Color.White,
        fontSize = when (preferences.liveClockSize) {
            LiveClockSize.SMALL -> 18.sp
            LiveClockSize.MEDIUM -> 26.sp
            LiveClockSize.LARGE -> 36.sp
        },
        fontFamily = when (preferences.liveClockFont) {
            LiveClockFont.CLEAN -> FontFamily.SansSerif
            LiveClockFont.CLASSIC_SERIF -> FontFamily.Serif
            LiveClockFont.DIGITAL_MONO -> FontFamily.Monospace
        },
        modifier = modifier.background(Color(0x99000000)).padding(horizontal = 12.dp, vertical = 4.dp)
    )
}

/**
 * Maps each clock corner from settings to the matching Box alignment.
 */
private fun liveClockAlignment(position: LiveClockPosition): Alignment = when (position) {
    LiveClockPosition.TOP_START -> Alignment.TopStart
    LiveClockPosition.TOP_END -> Alignment.TopEnd
    LiveClockPosition.BOTTOM_START -> Alignment.BottomStart
    LiveClockPosition.BOTTOM_END -> Alignment.BottomEnd
}

/**
 * Returns a string resource id; ALTERNATE_STREAM shares the retry label.
 */
private fun noticeActionLabel(action: PlayerNoticeAction): Int = when (action) {
    PlayerNoticeAction.RETRY, PlayerNoticeAction.ALTERNATE_STREAM -> R.string.player_retry
    PlayerNoticeAction.LAST_CHANNEL -> R.string.player_last_channel_action
    PlayerNoticeAction.OPEN_GUIDE -> R.string.player_action_guide
    PlayerNoticeAction.DISMISS -> R.string.player_close
}

/**
 * Keeps whole seconds only, and the hours have no upper bound. For example, 90,061,000 ms gives
 * "25:01:01".
 */
private fun formatPlaybackTime(positionMs: Long): String {
    val totalSeconds = positionMs / 1000
    return "%d:%02d:%02d".format(totalSeconds / 3600, totalSeconds / 60 % 60, totalSeconds % 60)
}

/** Route `player`: the screen for the request the navigation holds, which the view model opens whole (a programme's archive, a return route). */
@Composable
fun PlayerRoute(
    request: PlayerNavigationRequest,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit = onBack,
    onReturnToMain: () -> Unit = onBack,
    onOpenMultiView: () -> Unit = onBack
) {
    // Passes the request's fields as parameters and the request itself, so PlayerScreen opens the
    // full request instead of rebuilding one. Logo, subtitle, quality label and source options
    // keep their defaults.
    PlayerScreen(
        streamUrl = request.streamUrl,
        channelName = request.title,
        onBack = onBack,
        channelId = request.channelId,
        providerId = request.providerId,
        contentType = request.contentType,
        categoryId = request.categoryId,
        epgChannelId = request.epgChannelId,
        seriesId = request.seriesId,
        onOpenSettings = onOpenSettings,
        onReturnToMain = onReturnToMain,
        onOpenMultiView = onOpenMultiView,
        request = request
    )
}
