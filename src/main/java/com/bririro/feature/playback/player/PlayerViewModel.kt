/*
 * Drives the player screen. Every open, zap, episode change or retry goes through startContent,
 * which resets the screen state, begins a new playback session and launches stream preparation
 * under that session's id. Later asynchronous steps check the id before touching state, so a
 * superseded request leaves nothing behind. The init block ties settings and the active engine
 * together with collectors that live as long as the view model, and re-applies each preference
 * when either side changes. Live TV keeps a playlist, recent channels, guide data and recordings
 * for the channel playing, while VOD keeps its position in playback history on a timer and at
 * pauses, exits and switches.
 */
package com.bririro.feature.playback.player

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ChannelNumberingMode
import com.bririro.domain.model.CombinedM3uProfileMember
import com.bririro.domain.model.DecoderMode
import com.bririro.domain.model.Program
import com.bririro.domain.model.RecordingItem
import com.bririro.domain.model.RecordingStatus
import com.bririro.domain.model.Series
import com.bririro.domain.playback.isArchivePlayable
import com.bririro.domain.trakt.TraktMediaIdentity
import com.bririro.feature.playback.R
import com.bririro.feature.playback.cast.CastConnectionState
import com.bririro.feature.playback.cast.CastPlaybackResult
import com.bririro.player.PlayerStats
import com.bririro.player.PlayerSubtitleStyle
import com.bririro.player.PlayerTrack
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Episode
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.PlayerSurfaceMode
import com.bririro.domain.model.RecordingRecurrence
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.player.PlaybackState
import com.bririro.player.PlayerEngine
import com.bririro.player.PlayerError
import com.bririro.player.PlayerRetryStatus
import com.bririro.player.TrackType
import com.bririro.player.timeshift.LiveTimeshiftState
import com.bririro.player.timeshift.TimeshiftConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The player screen's state: opens a [PlayerNavigationRequest] (resolve the stream, prepare the
 * engine, offer to resume a VOD item), zaps through the live playlist, pauses live TV within the
 * timeshift window, keeps VOD positions in playback history and turns engine errors into notices.
 */
@HiltViewModel
internal class PlayerViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val playerEngineCoordinator: PlayerEngineCoordinator,
    internal val playerPreparationCoordinator: PlayerPreparationCoordinator,
    private val playerTimeshiftCoordinator: PlayerTimeshiftCoordinator,
    private val epgCoordinator: PlayerEpgCoordinator,
    private val guideTimelineCoordinator: PlayerGuideTimelineCoordinator,
    private val playerChannelCoordinator: PlayerChannelCoordinator,
    internal val playerPlaylistCoordinator: PlayerPlaylistCoordinator,
    internal val playbackHistoryCoordinator: PlayerHistoryCoordinator,
    internal val playerProviderCoordinator: PlayerProviderCoordinator,
    internal val playerPreferencesCoordinator: PlayerPreferencesCoordinator,
    internal val playerPreviewCoordinator: PlayerPreviewCoordinator,
    private val playerThumbnailCoordinator: PlayerThumbnailCoordinator,
    private val playerRecordingCoordinator: PlayerRecordingCoordinator,
    private val playerCastCoordinator: PlayerCastCoordinator,
    private val playerTranslationCoordinator: PlayerTranslationCoordinator,
    internal val playerContentResolver: PlayerContentResolver,
    private val playerPreloadWindowCoordinator: PlayerPreloadWindowCoordinator,
    private val playerPlaybackContextCoordinator: PlayerPlaybackContextCoordinator,
    internal val playerRecoveryCoordinator: PlayerRecoveryCoordinator,
    private val playerRecoveryExecutionCoordinator: PlayerRecoveryExecutionCoordinator,
    internal val playerTraktCoordinator: PlayerTraktCoordinator
) : ViewModel() {
    // Read from the coordinator on every access, so each call reaches whichever engine is current
    // rather than one captured earlier.
    internal val playerEngine: PlayerEngine get() = playerEngineCoordinator.engine
    // Issues the ids that stamp each start of content; isCurrent, launch and currentId all key off
    // the latest id begun.
    private val sessions = PlaybackSessionCoordinator(viewModelScope)

    // LIVE also covers archive (catch-up) playback; isCatchUpPlayback tells the two apart.
    internal var currentContentType = ContentType.LIVE
    internal var currentStreamUrl = ""
    // Non-positive ids mean content without a provider entry, such as a recording file;
    // saveVodPosition and recordLivePlayback then do nothing.
    internal var currentContentId = -1L
    internal var currentProviderId = -1L
    internal var currentTitle = ""
    internal var currentCategoryId: Long? = null
    internal var currentSeriesId: Long? = null
    internal var currentStableEpisodeId: Long? = null
    internal var currentSeasonNumber: Int? = null
    internal var currentEpisodeNumber: Int? = null
    // The address and stream info actually handed to the engine after resolution and preparation;
    // recording, casting and the tuner status prefer these over currentStreamUrl.
    internal var currentResolvedPlaybackUrl: String? = null
    internal var currentResolvedStreamInfo: StreamInfo? = null
    // Set to a session's id once preparePlayer has started playback for it.
    internal var readySideEffectsRequestVersion = 0L
    internal val probePassedPlaybackKeys = mutableSetOf<String>()
    internal var lastFailureReason: String? = null
    // Null until the timeshift settings have been collected; maybeStartLiveTimeshift does nothing
    // until then.
    internal var timeshiftConfig: TimeshiftConfig? = null
    internal var zapAutoRevertEnabled = false
    internal var autoPlayNextEpisodeEnabled = false
    internal var preferredSurfaceMode = PlayerSurfaceMode.AUTO
    internal var defaultStopPlaybackTimerMinutes = 0
    internal var defaultIdleStandbyTimerMinutes = 0
    // Each of these timers is cancelled before a new one is set, so only the latest notice, user
    // activity or overlay interaction decides when things hide.
    private var noticeJob: Job? = null
    private var controlsHideJob: Job? = null
    private var overlayHideJob: Job? = null
    private val _exitTarget = MutableStateFlow<PlayerExitTarget?>(null)
    /** Where the player goes when it closes itself: settings or the main screen. */
    val exitTarget: StateFlow<PlayerExitTarget?> = _exitTarget.asStateFlow()
    internal var channelListRecentFocus = false
    // Set by cancelAutoPlay and cleared by every startContent, so a cancel applies only to the
    // item playing when it was made.
    private var autoPlayCancelled = false

    // The sanitized channels of the active category, replaced by the playlist collector; zapping,
    // last-channel and number entry all search this list.
    internal var channelList: List<Channel> = emptyList()
    // -1 when the channel playing is not in the list; zapBy then steps from index 0.
    internal var currentChannelIndex = -1
    // The channel left by the last zap; handlePlaybackError tells the recovery coordinator whether
    // one is known, and zapToLastChannel returns to it.
    private var lastChannelId: Long? = null
    private var numericInputJob: Job? = null

    // startContent sets Resolving before each preparation begins.
    internal val _playbackResolutionUiState = MutableStateFlow<PlaybackResolutionUiState>(PlaybackResolutionUiState.Idle)
    val playbackResolutionUiState: StateFlow<PlaybackResolutionUiState> = _playbackResolutionUiState.asStateFlow()
    internal val _resumePrompt = MutableStateFlow(ResumePromptState())
    val resumePrompt: StateFlow<ResumePromptState> = _resumePrompt.asStateFlow()
    internal val _audioVideoOffsetUiState = MutableStateFlow(PlayerAudioVideoOffsetUiState())
    val audioVideoOffsetUiState: StateFlow<PlayerAudioVideoOffsetUiState> = _audioVideoOffsetUiState.asStateFlow()
    internal val _timeshiftUiState = MutableStateFlow(PlayerTimeshiftUiState())
    val timeshiftUiState: StateFlow<PlayerTimeshiftUiState> = _timeshiftUiState.asStateFlow()
    private val _notice = MutableStateFlow(PlayerNoticeState())
    val notice: StateFlow<PlayerNoticeState> = _notice.asStateFlow()
    // The playlist channel whose id equals currentContentId, set by refreshNowNext; null when no
    // channel in the list has that id, as for a recording.
    internal val currentChannelFlow = MutableStateFlow<Channel?>(null)
    internal val currentChannelFlowList = MutableStateFlow<List<Channel>>(emptyList())
    private val _title = MutableStateFlow("")
    val title: StateFlow<String> = _title.asStateFlow()
    private val _nowNext = MutableStateFlow(PlayerNowNext())
    val nowNext: StateFlow<PlayerNowNext> = _nowNext.asStateFlow()
    private val _showControls = MutableStateFlow(false)
    val showControls: StateFlow<Boolean> = _showControls.asStateFlow()
    private val _showChannelInfo = MutableStateFlow(false)
    val showChannelInfo: StateFlow<Boolean> = _showChannelInfo.asStateFlow()
    private val _showChannelList = MutableStateFlow(false)
    val showChannelList: StateFlow<Boolean> = _showChannelList.asStateFlow()
    private val _showCategoryList = MutableStateFlow(false)
    val showCategoryList: StateFlow<Boolean> = _showCategoryList.asStateFlow()
    private val _showEpg = MutableStateFlow(false)
    val showEpg: StateFlow<Boolean> = _showEpg.asStateFlow()
    private val _showDiagnostics = MutableStateFlow(false)
    val showDiagnostics: StateFlow<Boolean> = _showDiagnostics.asStateFlow()
    private val _numericInput = MutableStateFlow("")
    val numericInput: StateFlow<String> = _numericInput.asStateFlow()
    // The same flow as numericInput under a second name.
    val numericChannelInput: StateFlow<String> get() = numericInput

    // Engine state the overlays show.
    val playerStats: StateFlow<PlayerStats> = playerEngineCoordinator.activeEngine.flatMapLatest { it.playerStats }
        .stateIn(viewModelScope, SharingStarted.Eagerly, PlayerStats())
    // Each engine flow here follows the active engine through flatMapLatest, dropping the old
    // engine's flow on a switch, and starts eagerly so its value is readable before the screen
    // collects.
    val availableAudioTracks: StateFlow<List<PlayerTrack>> = playerEngineCoordinator.activeEngine
        .flatMapLatest { it.availableAudioTracks }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val availableSubtitleTracks: StateFlow<List<PlayerTrack>> = playerEngineCoordinator.activeEngine
        .flatMapLatest { it.availableSubtitleTracks }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val availableVideoQualities: StateFlow<List<PlayerTrack>> = playerEngineCoordinator.activeEngine
        .flatMapLatest { it.availableVideoTracks }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val isMuted: StateFlow<Boolean> = playerEngineCoordinator.activeEngine.flatMapLatest { it.isMuted }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    val audioVideoSyncEnabled: StateFlow<Boolean> = playerEngineCoordinator.activeEngine
        .flatMapLatest { it.audioVideoSyncEnabled }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    val castConnectionState: StateFlow<CastConnectionState> = playerCastCoordinator.castConnectionState
    // Set when casting was asked for with no connected route; the connection collector in init
    // casts once a route connects and clears it.
    private var castAfterRouteSelection = false
    internal val _playerDiagnostics = MutableStateFlow(PlayerDiagnostics())
    val playerDiagnostics: StateFlow<PlayerDiagnostics> = _playerDiagnostics.asStateFlow()
    // The offset being tried in the offset modal; while it is non-null it wins in the offset
    // combine, and dismissAudioVideoOffsetPreview and keepAudioVideoOffsetForChannel set it back
    // to null.
    internal val audioVideoOffsetPreviewMs = MutableStateFlow<Int?>(null)
    internal var preferredAudioDecoderMode = DecoderMode.AUTO
    internal var preferredVideoDecoderMode = DecoderMode.AUTO
    internal var currentCombinedProfileMembers: List<CombinedM3uProfileMember> = emptyList()
    internal val _playerPreferencesUiState = MutableStateFlow(PlayerPreferencesUiState())
    internal val playerPreferencesUiState: StateFlow<PlayerPreferencesUiState> = _playerPreferencesUiState.asStateFlow()
    // In milliseconds; 0 turns the matching auto-hide off, as notifyUserActivity and
    // onLiveOverlayInteraction start no timer then.
    internal var playerControlsTimeoutMs = 0L
    internal var liveOverlayTimeoutMs = 0L
    internal var playerNoticeTimeoutMs = 0L
    internal var diagnosticsTimeoutMs = 0L
    internal val _liveTranslationAvailable = MutableStateFlow(false)
    val liveTranslationAvailable: StateFlow<Boolean> = _liveTranslationAvailable.asStateFlow()

    // Live TV: the guide of the channel, its categories, numbering and recordings.
    internal val _currentProgram = MutableStateFlow<Program?>(null)
    val currentProgram: StateFlow<Program?> = _currentProgram.asStateFlow()
    internal val _nextProgram = MutableStateFlow<Program?>(null)
    val nextProgram: StateFlow<Program?> = _nextProgram.asStateFlow()
    internal val _upcomingPrograms = MutableStateFlow<List<Program>>(emptyList())
    val upcomingPrograms: StateFlow<List<Program>> = _upcomingPrograms.asStateFlow()
    internal val _pastPrograms = MutableStateFlow<List<Program>>(emptyList())
    /** The channel's programmes that ended in the last hours, which the guide overlay offers from the archive. */
    val pastPrograms: StateFlow<List<Program>> = _pastPrograms.asStateFlow()
    val currentChannelList: StateFlow<List<Channel>> get() = currentChannelFlowList
    internal val _recentChannels = MutableStateFlow<List<Channel>>(emptyList())
    val recentChannels: StateFlow<List<Channel>> = _recentChannels.asStateFlow()
    // A plain set, so pinning or unpinning alone sends nothing to the screen; focusPinnedChannels
    // and clearRecentChannelsExceptPinned read it when they rebuild the recent row.
    internal val pinnedRecentChannelIds = mutableSetOf<Long>()
    internal val _availableCategories = MutableStateFlow<List<Category>>(emptyList())
    val availableCategories: StateFlow<List<Category>> = _availableCategories.asStateFlow()
    internal val _activeCategoryId = MutableStateFlow<Long?>(null)
    val activeCategoryId: StateFlow<Long?> = _activeCategoryId.asStateFlow()
    internal val _lastVisitedCategory = MutableStateFlow<Category?>(null)
    val lastVisitedCategory: StateFlow<Category?> = _lastVisitedCategory.asStateFlow()
    internal val parentalControlLevelFlow = MutableStateFlow(0)
    val parentalControlLevel: StateFlow<Int> = parentalControlLevelFlow.asStateFlow()
    internal var channelNumberingMode = ChannelNumberingMode.PROVIDER
    // The running playlist collection; loadPlaylist cancels it before starting the next, so two
    // categories never feed channelList at once.
    private var playlistJob: Job? = null
    internal val displayChannelNumberFlow = MutableStateFlow(0)
    internal val _recordingItems = MutableStateFlow<List<RecordingItem>>(emptyList())
    internal val _currentChannelRecording = MutableStateFlow<RecordingItem?>(null)
    val currentChannelRecording: StateFlow<RecordingItem?> = _currentChannelRecording.asStateFlow()

    // Trakt: the prepare request a report belongs to and the movie identity cached for it.
    internal var prepareRequestVersion = 0L
    // -1 until a Trakt movie session has been assigned.
    internal var traktMovieSession = -1L
    internal var traktMovieIdentity: TraktMediaIdentity? = null
    internal val currentSeries = MutableStateFlow<Series?>(null)
    internal val currentEpisode = MutableStateFlow<Episode?>(null)
    // True only after playArchive has started archive content, and cleared by every startContent;
    // returnToLive reads it to restart the live stream instead of seeking.
    internal var isCatchUpPlayback = false

    // Every collector below runs in viewModelScope for the view model's lifetime. Those that
    // combine a preference with activeEngine re-apply the setting both when it changes and when
    // another engine becomes active, so a new engine starts with the current settings.
    init {
        viewModelScope.launch {
            // Errors of whichever engine is active reach the error collector, which routes them
            // into the notice flow.
            playerEngineCoordinator.activeEngine.collectActiveEngineFlow { it.error }.collect(PlaybackErrorCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            playerEngineCoordinator.activeEngine.flatMapLatest { it.retryStatus }.collect(RetryStatusCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            playerEngineCoordinator.activeEngine.flatMapLatest { it.audioFocusDenied }.collect(AudioFocusNoticeCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            // Only the ENDED state matters here; it triggers the save and next-episode autoplay in
            // onPlaybackEnded.
            playerEngineCoordinator.activeEngine.collectActiveEngineState { it.playbackState }
                .collect { if (it == PlaybackState.ENDED) onPlaybackEnded() }
        }
        viewModelScope.launch {
            // Completes a cast asked for before a route was connected: castCurrentMedia sets the
            // flag and opens the chooser, and the first CONNECTED state after that casts once. The
            // flag is cleared before casting, so the connected branch of castCurrentMedia runs and
            // the chooser callback is a no-op.
            castConnectionState.collect { state ->
                if (state == CastConnectionState.CONNECTED && castAfterRouteSelection) {
                    castAfterRouteSelection = false
                    castCurrentMedia(onOpenRouteChooser = {})
                }
            }
        }
        viewModelScope.launch {
            // The four UI timeouts are kept in seconds in settings and are handed on together
            // whenever any one of them changes.
            combine(
                playerPreferencesCoordinator.playerControlsTimeoutSeconds,
                playerPreferencesCoordinator.playerLiveOverlayTimeoutSeconds,
                playerPreferencesCoordinator.playerNoticeTimeoutSeconds,
                playerPreferencesCoordinator.playerDiagnosticsTimeoutSeconds,
                PlayerUiTimeoutsCombiner()::invoke
            ).collect(PlayerUiTimeoutsCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            playerPreferencesCoordinator.playerLiveTranslationEnabled.collect(LiveTranslationCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            playerPreferencesCoordinator.zapAutoRevert.collect(ZapAutoRevertCollector(this@PlayerViewModel))
        }
        // The subtitle style is rebuilt from size, text colour and background colour, and
        // re-applied to the active engine whenever any of them or the engine changes.
        viewModelScope.launch {
            // Settings' subtitle size is a scale of the engine's default text size.
            playerPreferencesCoordinator.playerSubtitleTextScale.map { it * PlayerSubtitleStyle().textSize }
                .buildSubtitleStyle(
                    playerPreferencesCoordinator.playerSubtitleTextColor,
                    playerPreferencesCoordinator.playerSubtitleBackgroundColor
                )
                .pairEngineWithStyle(playerEngineCoordinator.activeEngine)
                .applySubtitleStylesTo()
        }
        viewModelScope.launch {
            // The media-session setting is paired with the active engine, so an engine that
            // becomes active gets the current setting too.
            combine(playerPreferencesCoordinator.playerMediaSessionEnabled, playerEngineCoordinator.activeEngine) { enabled, engine ->
                MediaSessionPairer()(enabled, engine)
            }.collect(MediaSessionEnabledCollector)
        }
        // toggleMute only writes the preference; this collector is what applies it to the engine.
        viewModelScope.launch {
            // Mute is kept in the settings, so the next channel and the next player start muted too.
            combine(playerPreferencesCoordinator.playerMuted, playerEngineCoordinator.activeEngine) { muted, engine -> engine.setMuted(muted) }.collect {}
        }
        viewModelScope.launch {
            // The fast-retry setting reaches each active engine through its pairing and collector.
            combine(playerPreferencesCoordinator.playerFastRetryOnTransientFailures, playerEngineCoordinator.activeEngine, FastRetryPairer()::invoke)
                .collect(FastRetryCollector)
        }
        viewModelScope.launch {
            val prefs = playerPreferencesCoordinator
            // Display preferences (external playback mode, time format, live clock, back button
            // and close confirmation) are folded step by step into one PlayerPreferencesUiState,
            // which the collector publishes.
            combine(
                combine(prefs.playerExternalPlaybackMode, prefs.appTimeFormat, ::toModeFormatPair),
                prefs.playerLiveClockEnabled, prefs.playerLiveClockPosition, prefs.playerLiveClockSize, prefs.playerLiveClockFont,
                PreferencesStateTransform()::invoke
            ).combine(prefs.playerBackButtonVisibility, BackButtonVisibilityTransform()::invoke)
                .combine(prefs.playerConfirmClosePlayback) { state, confirm -> state.copy(confirmClosePlayback = confirm) }
                .collect(PreferencesStateCollector(this@PlayerViewModel))
        }
        // Settings' engine preferences, each paired with the active engine.
        val engines = playerEngineCoordinator.activeEngine
        viewModelScope.launch {
            // Compatibility memory, buffer mode, decoder modes, surface mode and audio output each
            // pair a setting with the active engine in the same way.
            combine(playerPreferencesCoordinator.playerCompatibilityMemoryEnabled, engines, CompatibilityMemoryTransform()::invoke).collect(CompatibilityMemoryCollector)
        }
        viewModelScope.launch {
            combine(playerPreferencesCoordinator.playerPlaybackBufferMode, engines, BufferModeEngineTransform()::invoke).collect(BufferModeCollector)
        }
        viewModelScope.launch {
            // Both decoder modes are combined first and then with the engine, so the collector
            // receives the pair together with the engine they apply to.
            combine(playerPreferencesCoordinator.playerAudioDecoderMode, playerPreferencesCoordinator.playerVideoDecoderMode, DecoderModesTransform()::invoke)
                .combine(engines, EngineDecoderModesTransform()::invoke).collect(DecoderModesCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            combine(playerPreferencesCoordinator.playerSurfaceMode, engines, SurfaceModeEngineTransform()::invoke).collect(SurfaceModeCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            combine(playerPreferencesCoordinator.playerAudioOutputPreference, engines, AudioOutputEngineTransform()::invoke).collect(AudioOutputCollector)
        }
        // All four are re-sent to the engine together whenever any one of them or the active
        // engine changes.
        viewModelScope.launch {
            // VOD's HTTP protocol, the preferred audio language ("auto": none), A/V sync and each network's
            // maximum video height (the speed test's recommendation applied to Wi-Fi or Ethernet).
            combine(
                combine(playerPreferencesCoordinator.playerVodHttpProtocolMode, playerPreferencesCoordinator.preferredAudioLanguage, playerPreferencesCoordinator.playerAudioVideoSyncEnabled, ::Triple),
                playerPreferencesCoordinator.playerWifiMaxVideoHeight, playerPreferencesCoordinator.playerEthernetMaxVideoHeight, engines
            ) { (protocol, language, audioVideoSync), wifi, ethernet, engine ->
                engine.setVodHttpProtocolMode(protocol)
                engine.setPreferredAudioLanguage(language.takeUnless { it == "auto" })
                engine.setAudioVideoSyncEnabled(audioVideoSync)
                engine.setNetworkQualityPreferences(wifi, ethernet)
            }.collect {}
        }
        // The channel's own offset is looked up again for each channel id through flatMapLatest,
        // dropping the previous channel's lookup; the snapshot builder receives the settings'
        // offset, the channel's, the preview, the sync flag and the engine, and the snapshot goes
        // to the collector.
        viewModelScope.launch {
            // The A/V offset in effect: the preview's, else the channel's own, else the settings' one.
            combine(
                playerPreferencesCoordinator.playerAudioVideoOffsetMs,
                ChannelIdFlow(currentChannelFlow).flatMapLatest { id -> flow { audioVideoOffsetFlatMap(this@PlayerViewModel, id) } },
                audioVideoOffsetPreviewMs,
                audioVideoSyncEnabled,
                playerEngineCoordinator.activeEngine
            ) { global, channel, preview, enabled, engine -> AudioVideoOffsetSnapshotBuilder()(global, channel as Int?, preview, enabled, engine) }
                .collect(AudioVideoOffsetCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            // Passes a channel id on only when it differs from the last one, so repeated emissions
            // of the same channel are skipped.
            ChannelIdFlow(currentChannelFlow).distinctUntilChanged().collect(AudioVideoOffsetPreviewResetCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            playerPreferencesCoordinator.parentalControlLevel.collect(ParentalControlLevelCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            // The recordings list reaches the recordings collector on every change.
            playerRecordingCoordinator.recordings.collect(RecordingItemsCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            playerPreferencesCoordinator.autoPlayNextEpisode.collect(AutoPlayNextEpisodeCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            playerPreferencesCoordinator.defaultStopPlaybackTimerMinutes.collect(StopTimerMinutesCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            playerPreferencesCoordinator.defaultIdleStandbyTimerMinutes.collect(IdleStandbyTimerMinutesCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            // The timeshift state of whichever engine is active reaches its collector.
            playerEngineCoordinator.activeEngine.flatMapLatest { it.timeshiftState }.collect(TimeshiftStateCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            // The depth setting is converted from minutes to milliseconds: 30 minutes becomes 30 ×
            // 60,000 = 1,800,000 ms in the config.
            combine(
                playerPreferencesCoordinator.playerTimeshiftEnabled,
                playerPreferencesCoordinator.playerTimeshiftDepthMinutes,
                playerPreferencesCoordinator.playerTimeshiftBackend
            ) { enabled, depthMinutes, backend -> createTimeshiftConfig(enabled, depthMinutes * 60_000, backend) }
                .collect(TimeshiftConfigCollector(this@PlayerViewModel))
        }
        // The combine emits again on a change of any of the four values, but only the state is
        // passed on, so reportTraktPlayback also runs when only position or duration moved, with
        // the state unchanged.
        viewModelScope.launch {
            // Trakt hears of each change of the active engine's state, play/pause, length and position.
            playerEngineCoordinator.activeEngine.flatMapLatest { engine ->
                combine(engine.playbackState, engine.isPlaying, engine.duration, engine.currentPosition) { state, _, _, _ -> state }
            }.collect { reportTraktPlayback(it) }
        }
        viewModelScope.launch {
            // VOD positions go to playback history while playing, so a later opening can resume.
            while (true) {
                // Wakes every 10 seconds and stops with viewModelScope; saveVodPosition itself
                // skips live content and items without ids.
                delay(VOD_POSITION_SAVE_INTERVAL_MS)
                if (playerEngine.isPlaying.value) saveVodPosition()
            }
        }
    }

    /** Opens the request: a new session replaces whatever played before. */
    fun open(request: PlayerNavigationRequest) {
        // Runs before any field changes, so the item that played before is saved under its own
        // ids, type and title.
        saveVodPosition()
        playerPlaybackContextCoordinator.request = request
        // A content-type string that names no ContentType falls back to LIVE instead of failing.
        currentContentType = runCatching { ContentType.valueOf(request.contentType) }.getOrDefault(ContentType.LIVE)
        currentProviderId = request.providerId
        currentCategoryId = request.categoryId
        currentSeriesId = request.seriesId
        // For an episode the request's channelId carries the episode's id; for every other type
        // the stable episode id is cleared.
        currentStableEpisodeId = request.channelId.takeIf { currentContentType == ContentType.SERIES_EPISODE }
        if (currentContentType == ContentType.LIVE) {
            // Live requests load the category's playlist first, so zapping and now/next have a
            // list to work from; VOD and episodes keep whatever list was loaded before.
            loadPlaylist(request.providerId, request.categoryId, request.channelId)
        }
        val archiveStart = request.startTime
        val archiveEnd = request.endTime
        // Only a live request carrying both archive bounds means a past programme; with either
        // bound missing the channel plays live below.
        if (currentContentType == ContentType.LIVE && archiveStart != null && archiveEnd != null) {
            // A programme of the guide: it plays from the archive, or the channel plays live with
            // the refusal shown.
            viewModelScope.launch {
                val channel = playerChannelCoordinator.getChannel(request.channelId)
                val title = request.epgProgramTitle ?: request.title
                // The programme is built from the request alone, with the channel's guide id or an
                // empty one when the channel is unknown.
                val program = Program(channelId = channel?.epgChannelId.orEmpty(), title = title, startTime = archiveStart, endTime = archiveEnd)
                if (channel == null || !playArchive(channel, program, title)) {
                    // Fallback when the channel is unknown or its archive is refused: the
                    // channel's live stream, with the refusal shown for four seconds.
                    startContent(request.streamUrl, request.channelId, request.title, showResumePrompt = true)
                    showPlayerNotice("Catch-up of $title is not offered by this provider", durationMs = NOTICE_DURATION_MS)
                }
            }
            // Skips the direct start below, which would otherwise replace the archive or fallback
            // start.
            return
        }
        startContent(request.streamUrl, request.channelId, request.title, showResumePrompt = true)
    }

    /**
     * Plays a past programme of the channel from its provider's archive, at the address the
     * provider's CatchUpSource builds; false, playing nothing, where the channel keeps no archive of
     * it or the provider builds no address.
     */
    private suspend fun playArchive(channel: Channel, program: Program, title: String): Boolean {
        // Refused when the channel keeps no archive covering the programme; the caller then
        // decides what plays instead.
        if (!channel.isArchivePlayable(program)) return false
        // Only the first address the resolver builds is tried; an empty list counts as a refusal.
        val url = playerContentResolver.buildCatchUpUrls(channel, program.startTime, program.endTime).firstOrNull() ?: return false
        // startContent clears isCatchUpPlayback, so the flag can only be set after it returns.
        startContent(url, channel.id, title, showResumePrompt = false)
        isCatchUpPlayback = true
        return true
    }

    private fun startContent(streamUrl: String, contentId: Long, title: String, showResumePrompt: Boolean) {
        // Cleared first for every start; playArchive sets it again once this returns.
        isCatchUpPlayback = false
        // The new session becomes the current one, so isActivePlaybackSession fails for every
        // pending step stamped with an earlier id.
        val session = sessions.begin()
        prepareRequestVersion = session.id
        currentStreamUrl = streamUrl
        currentContentId = contentId
        currentTitle = title
        _title.value = title
        autoPlayCancelled = false
        // The resume prompt, notice and diagnostics of the previous item are cleared so none of
        // them shows over the new one.
        _resumePrompt.value = ResumePromptState()
        _notice.value = PlayerNoticeState()
        _showDiagnostics.value = false
        _playbackResolutionUiState.value = PlaybackResolutionUiState.Resolving
        // Recomputed at once so the current channel, guide and recording already match the new
        // content id before preparation ends.
        refreshNowNext()
        // Live translation belongs to the previous stream, so it stops, and its availability is
        // checked again for the new one.
        playerTranslationCoordinator.stop()
        viewModelScope.launch { refreshLiveTranslationAvailability(this@PlayerViewModel) }
        // Preparation runs under this session, and the id travels on as requestVersion so its
        // later steps can check they are still current.
        sessions.launch(session.id) {
            prepareStream(
                scope = viewModelScope,
                contentSwitchFlush = null,
                requestVersion = session.id,
                internalChannelId = contentId,
                providerId = currentProviderId,
                streamUrl = streamUrl,
                seasonNumber = currentSeasonNumber,
                episodeNumber = currentEpisodeNumber,
                showResumePrompt = showResumePrompt
            )
        }
    }

    /** The playlist follows the category's channels as they change, numbered by the live numbering mode. */
    private fun loadPlaylist(providerId: Long, categoryId: Long?, initialChannelId: Long) {
        playlistJob?.cancel()
        val collector = PlaylistLoadCollector(this, initialChannelId)
        // A change of the numbering mode or of the category's channels re-sanitizes and re-emits
        // the whole list, then refreshes now/next, since channelList may have gained or lost the
        // channel playing.
        playlistJob = combine(playerPreferencesCoordinator.liveChannelNumberingMode, playerPlaylistCoordinator.playlistFor(providerId, categoryId)) { mode, list ->
            sanitizeChannelsForMode(list, mode)
        }.onEach { collector.emit(it); refreshNowNext() }.launchIn(viewModelScope)
        viewModelScope.launch {
            // Only the first emission is taken, so later changes to the provider's categories do
            // not reach availableCategories from here.
            val categories = playerChannelCoordinator.getCategories(providerId).first()
            _availableCategories.value = categories
            // When the requested category is not among them, the active and last-visited
            // categories keep their previous values.
            categories.firstOrNull { it.id == categoryId }?.let {
                _activeCategoryId.value = it.id
                _lastVisitedCategory.value = it
            }
        }
    }

    /** Now and next from the guide of the channel playing; the channel row's programme until it arrives. */
    private fun refreshNowNext() {
        val channel = channelList.firstOrNull { it.id == currentContentId }
        currentChannelFlow.value = channel
        _nowNext.value = epgCoordinator.nowNext(channel)
        _currentProgram.value = channel?.currentProgram
        // The guide values are emptied until the load below fills them, so the previous channel's
        // programmes never show against this one.
        _nextProgram.value = null
        _upcomingPrograms.value = emptyList()
        _pastPrograms.value = emptyList()
        refreshCurrentChannelRecording()
        // Content that no playlist channel matches stops here, with a null current channel and
        // empty guide data.
        if (channel == null) return
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            val programs = epgCoordinator.programsFrom(channel, now)
            // Loads from three hours back and keeps only programmes that have ended by now: at
            // 21:00, one from 19:00 to 20:00 is kept, while one from 20:00 to 22:00 is not, as it
            // ends after now.
            val past = epgCoordinator.programsFrom(channel, now - PAST_PROGRAMS_WINDOW_MS).filter { it.endTime <= now }
            // Drops the result when the channel changed while the guide loaded, so a slow load
            // cannot overwrite the newer channel's programmes.
            if (currentChannelFlow.value?.id != channel.id) return@launch
            _pastPrograms.value = past
            _upcomingPrograms.value = programs
            // The current programme is the first loaded one already started, else the channel
            // row's; next is the first not yet started. At 20:30 with [20:00–21:00, 21:00–22:00],
            // now is the first and next the second.
            _currentProgram.value = programs.firstOrNull { it.startTime <= now } ?: channel.currentProgram
            _nextProgram.value = programs.firstOrNull { it.startTime > now }
            _nowNext.value = PlayerNowNext(_currentProgram.value?.title, _nextProgram.value?.title)
        }
    }

    // True while requestVersion is still the latest session begun.
    internal fun isActivePlaybackSession(requestVersion: Long): Boolean = sessions.isCurrent(requestVersion)

    // Also requires the URL to be the current stream URL, so a result for another address under
    // the same session is rejected.
    internal fun isActivePlaybackSession(requestVersion: Long, playbackUrl: String): Boolean =
        sessions.isCurrent(requestVersion) && playbackUrl == currentStreamUrl

    // The requested and resolved URLs joined by a bar: requested "a" resolved to "b" gives "a|b",
    // so one request resolved to another address makes a different key.
    internal fun resolvePlaybackProbeCacheKey(requestedUrl: String, resolvedUrl: String): String = "$requestedUrl|$resolvedUrl"

    // The current title and the loaded series and episode go to the resolver along with the ids.
    internal suspend fun resolvePlaybackStreamResolution(
        streamUrl: String,
        contentId: Long,
        providerId: Long,
        contentType: ContentType
    ): PlayerPlaybackStreamResolution = playerContentResolver.resolve(
        streamUrl, contentId, providerId, contentType, currentTitle, currentSeries.value, currentEpisode.value
    )

    /**
     * Loads the series with its episodes and finds the one playing: by its id, else by its season
     * and episode numbers. Null when the details fail or the request is no longer current.
     */
    internal suspend fun loadSeriesEpisodeContext(
        requestVersion: Long,
        providerId: Long,
        seriesId: Long,
        episodeId: Long,
        seasonNumber: Int?,
        episodeNumber: Int?
    ): Episode? {
        // Any result other than a success gives null before anything is stored.
        val series = (playerContentResolver.getSeriesDetails(providerId, seriesId) as? Result.Success)?.data ?: return null
        // Checked after the suspending load and before any state is written, so a superseded
        // request leaves the newer request's series and episode alone.
        if (!isActivePlaybackSession(requestVersion)) return null
        val episodes = series.seasons.sanitizedForPlayer().flatMap { it.episodes }
        // An episode matches by its id or by its playback identity; only when neither matches
        // anywhere do the season and episode numbers decide.
        val episode = episodes.firstOrNull { it.id == episodeId || it.playbackEpisodeIdentity() == episodeId }
            ?: episodes.firstOrNull { it.seasonNumber == seasonNumber && it.episodeNumber == episodeNumber }
        // The series is stored even when no episode matched; currentEpisode is then null, and
        // nextEpisodeAfter finds nothing to follow.
        currentSeries.value = series
        currentEpisode.value = episode
        episode?.let {
            currentSeasonNumber = it.seasonNumber
            currentEpisodeNumber = it.episodeNumber
        }
        return episode
    }

    /** At the end of an episode the next one plays, when the setting says so and there is one. */
    internal fun onPlaybackEnded() {
        // Endings of live, catch-up and VOD playback are ignored here.
        if (currentContentType != ContentType.SERIES_EPISODE) return
        // The position is saved before the autoplay checks, so a disabled or cancelled autoplay
        // still keeps the final position.
        saveVodPosition()
        if (!autoPlayNextEpisodeEnabled || autoPlayCancelled) return
        // After the last episode, or when the current episode is not in the series, nothing
        // further plays.
        val next = nextEpisodeAfter(currentSeries.value?.seasons, currentEpisode.value) ?: return
        playEpisode(next)
    }

    /** Plays an episode of the series playing, from its start. */
    fun playEpisode(episode: Episode) {
        currentEpisode.value = episode
        currentSeasonNumber = episode.seasonNumber
        currentEpisodeNumber = episode.episodeNumber
        // The playback identity serves as both the stable episode id and the content id, so
        // history and the next lookup key the episode by it.
        currentStableEpisodeId = episode.playbackEpisodeIdentity()
        // A series named "Show" with episode 5 of season 2 titled "Pilot" gives "Show · S2E5
        // Pilot"; with no series loaded the name part is empty.
        val title = "${currentSeries.value?.name.orEmpty()} · S${episode.seasonNumber}E${episode.episodeNumber} ${episode.title}"
        startContent(episode.streamUrl, episode.playbackEpisodeIdentity(), title, showResumePrompt = false)
        showPlayerNotice("Next episode: S${episode.seasonNumber}E${episode.episodeNumber} ${episode.title}", durationMs = NOTICE_DURATION_MS)
    }

    internal suspend fun preparePlayer(streamInfo: StreamInfo, requestVersion: Long): Boolean {
        val prepared = playerPreparationCoordinator.prepareStream(streamInfo)
        // Checked after the suspending preparation, so a request superseded meanwhile never
        // reaches startPlayback or stores its stream info.
        if (!isActivePlaybackSession(requestVersion)) return false
        currentResolvedStreamInfo = prepared
        currentResolvedPlaybackUrl = prepared.url
        readySideEffectsRequestVersion = requestVersion
        playerPreparationCoordinator.startPlayback(prepared)
        // Renewal is armed only for streams whose prepared info carries a positive expiry.
        startTokenRenewalMonitoring(prepared.expirationTime)
        // Catch-up content is also LIVE, so it too gets a timeshift start and a live history
        // entry.
        if (currentContentType == ContentType.LIVE) {
            maybeStartLiveTimeshift(prepared)
            recordLivePlayback()
        }
        return true
    }

    /** Renews the stream shortly before a provider's expiring URL runs out. */
    internal fun startTokenRenewalMonitoring(expirationTime: Long?) {
        // A null, zero or negative expiry arms no renewal.
        val expiresAt = expirationTime?.takeIf { it > 0L } ?: return
        // Captured now, so the renewal belongs to the session running when it was armed.
        val sessionId = sessions.currentId
        sessions.launch(sessionId) {
            // Wakes 30 seconds before expiry: an address expiring in 10 minutes waits 9.5 minutes,
            // and one already within 30 seconds of expiry, or past it, renews at once, as the
            // delay is floored at 0.
            delay((expiresAt - System.currentTimeMillis() - TOKEN_RENEWAL_MARGIN_MS).coerceAtLeast(0L))
            // Resolves from the current fields as they are at wake time, not as they were when the
            // renewal was armed.
            val renewed = resolvePlaybackStreamResolution(currentStreamUrl, currentContentId, currentProviderId, currentContentType)
            renewed.streamInfo?.let {
                // Checked after the suspending resolution, so a renewal that finishes after a zap
                // never reaches the new stream.
                if (isActivePlaybackSession(sessionId)) {
                    playerEngine.renewStreamUrl(it)
                    currentResolvedStreamInfo = it
                    currentResolvedPlaybackUrl = it.url
                    // Re-arms only for a strictly later expiry; a missing, equal or earlier one
                    // turns into null and monitoring stops, so an unchanged expiry cannot start a
                    // loop of immediate renewals.
                    startTokenRenewalMonitoring(it.expirationTime?.takeIf { next -> next > expiresAt })
                }
            }
        }
    }

    internal fun maybeStartLiveTimeshift(resolved: StreamInfo? = currentResolvedStreamInfo) {
        // Needs both collected settings and prepared stream info, and only for live content with
        // timeshift enabled.
        val config = timeshiftConfig ?: return
        val streamInfo = resolved ?: return
        if (currentContentType != ContentType.LIVE || !config.enabled) return
        // The channel key joins provider and content ids: provider 3 and channel 42 give "3:42".
        playerTimeshiftCoordinator.start(streamInfo, "$currentProviderId:$currentContentId", config)
    }

    internal fun applyTimeshiftState(state: LiveTimeshiftState) {
        // Only paused and behind-live come from the engine; available and duration keep the values
        // they have.
        _timeshiftUiState.update { it.copy(paused = state.paused, behindLiveMs = state.behindLiveMs) }
    }

    internal fun recordLivePlayback() {
        // Both ids must be positive, or no live history entry is written.
        val providerId = currentProviderId.takeIf { it > 0L } ?: return
        val channelId = currentContentId.takeIf { it > 0L } ?: return
        viewModelScope.launch {
            LivePlaybackRecordCoordinator(playbackHistoryCoordinator)(
                PlaybackHistory(
                    providerId = providerId,
                    contentId = channelId,
                    contentType = ContentType.LIVE,
                    title = currentTitle,
                    streamUrl = currentStreamUrl,
                    lastWatchedAt = System.currentTimeMillis()
                )
            )
        }
    }

    /** Keeps the VOD item's position in playback history. */
    fun saveVodPosition() {
        // Live content (catch-up included) and items without positive ids are never saved.
        if (currentContentType == ContentType.LIVE || currentContentId <= 0L || currentProviderId <= 0L) return
        val position = playerEngine.currentPosition.value
        // A position of 0 or less, as before playback has started, saves nothing.
        if (position <= 0L) return
        // The entry is built before the launch and only the write is deferred, so fields changed
        // right after this call, as open() does, cannot leak into it.
        val history = PlaybackHistory(
            providerId = currentProviderId,
            contentId = currentContentId,
            contentType = currentContentType,
            title = currentTitle,
            streamUrl = currentStreamUrl,
            resumePositionMs = position,
            totalDurationMs = playerEngine.duration.value,
            lastWatchedAt = System.currentTimeMillis(),
            seriesId = currentSeriesId,
            seasonNumber = currentSeasonNumber,
            episodeNumber = currentEpisodeNumber
        )
        viewModelScope.launch { playbackHistoryCoordinator.recordPlayback(history) }
    }

    fun onResumePromptAnswered(resume: Boolean) {
        // The prompt is read before being cleared, so its position is still there for the seek.
        val prompt = _resumePrompt.value
        _resumePrompt.value = ResumePromptState()
        // Either answer starts playback; only the seek to the saved position differs.
        if (resume) playerEngine.seekTo(prompt.positionMs)
        playerEngine.play()
    }

    internal fun handlePlaybackError(error: PlayerError) {
        val type = playerRecoveryCoordinator.recoveryTypeOf(error)
        lastFailureReason = error.message
        // The diagnostics record the stream URL asked for and the failure, and open along with the
        // notice.
        _playerDiagnostics.update { it.copy(streamUrl = currentStreamUrl, lastFailureReason = error.message) }
        _showDiagnostics.value = true
        // The offered actions depend on the recovery type and on whether a last channel is known
        // to zap back to.
        showPlayerNotice(error.message, type, playerRecoveryCoordinator.actionsFor(type, lastChannelId != null))
    }

    /** A notice given durationMs hides itself after that long. */
    internal fun showPlayerNotice(
        message: String,
        type: PlayerRecoveryType = PlayerRecoveryType.UNKNOWN,
        actions: List<PlayerNoticeAction> = emptyList(),
        isRetryNotice: Boolean = false,
        durationMs: Long? = null
    ) {
        // Cancels the previous hide timer, so an older timer cannot hide this newer notice.
        noticeJob?.cancel()
        val notice = PlayerNoticeState(message, type, actions, isRetryNotice, isVisible = true)
        _notice.value = notice
        if (durationMs != null) {
            noticeJob = viewModelScope.launch {
                delay(durationMs)
                // Hides only while this same notice is still shown. A notice given no durationMs
                // stays until another notice replaces it or it is dismissed.
                if (_notice.value == notice) _notice.value = PlayerNoticeState()
            }
        }
    }

    internal fun showRetryNotice(status: PlayerRetryStatus) {
        // When retrying stops, only a retry notice is cleared; an error notice shown in the
        // meantime stays.
        if (!status.isRetrying) {
            if (_notice.value.isRetryNotice) _notice.value = PlayerNoticeState()
            return
        }
        // Attempt 2 of 5 reads "Retrying playback (2/5)". It has no duration, so it stays until
        // retrying ends or another notice replaces it.
        showPlayerNotice(
            message = "Retrying playback (${status.attempt}/${status.maxAttempts})",
            type = PlayerRecoveryType.NETWORK,
            isRetryNotice = true
        )
    }

    fun onNoticeAction(action: PlayerNoticeAction) {
        // Every action hides the notice first.
        _notice.value = PlayerNoticeState()
        when (action) {
            // Restarts the same stream and content under a new session, without a resume prompt.
            PlayerNoticeAction.RETRY -> startContent(currentStreamUrl, currentContentId, currentTitle, showResumePrompt = false)
            PlayerNoticeAction.LAST_CHANNEL -> zapToLastChannel()
            PlayerNoticeAction.OPEN_GUIDE -> _showEpg.value = true
            // These two only hide the notice.
            PlayerNoticeAction.ALTERNATE_STREAM, PlayerNoticeAction.DISMISS -> Unit
        }
    }

    fun dismissPlayerNotice() {
        _notice.value = PlayerNoticeState()
        _showDiagnostics.value = false
    }

    /** Live overlays stay open while the user works in them, and close after the settings' timeout without. */
    fun onLiveOverlayInteraction() {
        // Each interaction restarts the countdown; with a timeout of 0 the old timer is cancelled
        // and none starts, so the overlays stay open.
        overlayHideJob?.cancel()
        val timeout = liveOverlayTimeoutMs.takeIf { it > 0L } ?: return
        overlayHideJob = viewModelScope.launch {
            delay(timeout)
            // Closes all four live overlays, not only the one the user worked in.
            closeOverlays()
        }
    }

    /** The autoplay of the next episode is called off: this one ends without going on. */
    fun cancelAutoPlay() {
        autoPlayCancelled = true
    }

    fun dismissAudioVideoOffsetPreview() {
        audioVideoOffsetPreviewMs.value = null
    }

    /** The A/V offset modal's step: the engine plays the offset at once, until it is kept or dismissed. */
    fun previewAudioVideoOffset(offsetMs: Int) {
        // Clamped to ±2000 ms: 2500 becomes 2000 and -3000 becomes -2000.
        audioVideoOffsetPreviewMs.value = offsetMs.coerceIn(-2000, 2000)
    }

    /** The offset in effect becomes the channel's own; null drops the channel's for the settings' one. */
    fun keepAudioVideoOffsetForChannel(offsetMs: Int?) {
        // Without a playlist channel playing nothing is stored and the preview stays.
        val channelId = currentChannelFlow.value?.id ?: return
        viewModelScope.launch {
            if (offsetMs == null) {
                playerPreferencesCoordinator.clearAudioVideoOffsetForChannel(channelId)
            } else {
                playerPreferencesCoordinator.setAudioVideoOffsetForChannel(channelId, offsetMs)
            }
            // The preview is cleared only once the write has finished.
            dismissAudioVideoOffsetPreview()
        }
    }

    /** An upload of the channel chosen among its variants plays, and stays its group's choice in the playlist. */
    fun selectLiveVariant(rawChannelId: Long) {
        // The title comes from the channel playing, so the chosen upload plays under the group's
        // name; with no channel playing nothing happens.
        val title = currentChannelFlow.value?.name ?: return
        viewModelScope.launch {
            val upload = playerChannelCoordinator.getChannel(rawChannelId) ?: return@launch
            startContent(upload.streamUrl, upload.id, title, showResumePrompt = false)
            // The choice is saved after playback has started, keyed by the upload's provider and
            // logical group.
            playerPreferencesCoordinator.setPreferredLiveVariant(upload.providerId, upload.logicalGroupId, upload.id)
        }
    }

    // A manual recording runs for one hour with no programme attached.
    fun startManualRecording() = recordCurrentChannel(MANUAL_RECORDING_DURATION_MS, RecordingRecurrence.NONE, withProgram = false)

    fun scheduleRecording() = recordCurrentChannel(MANUAL_RECORDING_DURATION_MS, RecordingRecurrence.NONE, withProgram = true)

    // Recurring recordings pass no manual duration and always carry the programme.
    fun scheduleDailyRecording() = recordCurrentChannel(null, RecordingRecurrence.DAILY, withProgram = true)

    fun scheduleWeeklyRecording() = recordCurrentChannel(null, RecordingRecurrence.WEEKLY, withProgram = true)

    private fun recordCurrentChannel(manualDurationMs: Long?, recurrence: RecordingRecurrence, withProgram: Boolean) {
        // Only a playlist channel can be recorded; otherwise the notice is shown with no duration,
        // so it stays until replaced or dismissed.
        val channel = currentChannelFlow.value ?: return showPlayerNotice("Only a channel of the playlist can be recorded")
        viewModelScope.launch {
            val result = playerRecordingCoordinator.record(
                providerId = currentProviderId,
                channel = channel,
                // The playable address: a provider's internal URL means nothing to the capture.
                streamUrl = currentResolvedPlaybackUrl ?: currentStreamUrl,
                // The programme the info bar shows; the channel row carries none.
                program = (_currentProgram.value ?: channel.currentProgram).takeIf { withProgram },
                manualDurationMs = manualDurationMs,
                recurrence = recurrence
            )
            // Success names the programme, or the channel when there is none; an error shows its
            // message, and Loading shows nothing.
            val message = when (result) {
                is Result.Success -> "Recording ${result.data.programTitle ?: result.data.channelName}"
                is Result.Error -> result.message
                Result.Loading -> return@launch
            }
            showPlayerNotice(message, durationMs = NOTICE_DURATION_MS)
        }
    }

    fun zapToChannel(channel: Channel) {
        // Zapping to the channel already playing does nothing, so it is neither pushed to the
        // recent row nor made the last channel.
        if (channel.id == currentContentId) return
        // A non-positive current id, as for a recording file, leaves no last channel.
        lastChannelId = currentContentId.takeIf { it > 0L }
        // The channel left moves to the front of the recent row, without duplicates and capped at
        // eight: leaving B with [A, B, C] gives [B, A, C].
        currentChannelFlow.value?.let { previous ->
            _recentChannels.update { recent -> (listOf(previous) + recent.filter { it.id != previous.id }).take(MAX_RECENT_CHANNELS) }
        }
        // -1 when the channel is not in the current list.
        currentChannelIndex = channelList.indexOfFirst { it.id == channel.id }
        // Set before startContent, so a zap from a recording or a VOD item also switches the type
        // back to live.
        currentContentType = ContentType.LIVE
        closeOverlays()
        startContent(channel.streamUrl, channel.id, channel.name, showResumePrompt = false)
        // Set directly, so unlike openChannelInfoOverlay no hide timer is started here.
        _showChannelInfo.value = true
    }

    /** Next channel in the playlist, wrapping from the last to the first; for an episode the next episode. */
    fun playNext() {
        // The type stays SERIES_EPISODE whether or not a next episode exists, so the check below
        // always stops the zap for episodes.
        if (currentContentType == ContentType.SERIES_EPISODE) {
            saveVodPosition()
            nextEpisodeAfter(currentSeries.value?.seasons, currentEpisode.value)?.let(::playEpisode)
        }
        if (currentContentType != ContentType.LIVE) return
        zapBy(1)
    }

    fun playPrevious() {
        // Has no episode counterpart; anything that is not live does nothing.
        if (currentContentType != ContentType.LIVE) return
        zapBy(-1)
    }

    private fun zapBy(step: Int) {
        val list = channelList
        if (list.isEmpty()) return
        // An index outside the list counts as 0, so next goes to the second channel and previous
        // to the last.
        val from = currentChannelIndex.takeIf { it in list.indices } ?: 0
        // floorMod wraps both ways: with 5 channels, index 4 plus 1 gives 0 and index 0 minus 1
        // gives 4.
        zapToChannel(list[Math.floorMod(from + step, list.size)])
    }

    fun zapToLastChannel() {
        // Only a last channel still in the current list is reached; one from another category does
        // nothing.
        val id = lastChannelId ?: return
        channelList.firstOrNull { it.id == id }?.let(::zapToChannel)
    }

    fun inputNumericChannelDigit(digit: Int) {
        // After four digits further digits are ignored until the input is committed.
        if (_numericInput.value.length >= MAX_CHANNEL_NUMBER_DIGITS) return
        _numericInput.value += digit.toString()
        // Each digit restarts the 2-second timer, so the number commits two seconds after the last
        // digit.
        numericInputJob?.cancel()
        numericInputJob = viewModelScope.launch {
            delay(NUMERIC_INPUT_COMMIT_DELAY_MS)
            commitNumericChannelInput()
        }
    }

    /** Zaps to the channel with the typed number; an unknown number shows a notice. */
    fun commitNumericChannelInput() {
        // Cancels the pending timer, so a manual commit is not repeated when the timer fires.
        numericInputJob?.cancel()
        val number = _numericInput.value.toIntOrNull()
        // The input is cleared before the lookup, whether a channel is found or not.
        _numericInput.value = ""
        // Empty input parses to null and does nothing.
        if (number == null) return
        val channel = channelForNumber(channelList, number)
        if (channel != null) {
            zapToChannel(channel)
        } else {
            // Shown with no duration, so it stays until replaced or dismissed.
            showPlayerNotice("Channel $number not found", PlayerRecoveryType.SOURCE)
        }
    }

    fun toggleControls() {
        _showControls.update { !it }
    }

    /** A key or tap: the controls stay up for the settings' timeout from the last one. */
    fun notifyUserActivity() {
        controlsHideJob?.cancel()
        // A timeout of 0 leaves the controls up until they are toggled; this call never shows them
        // by itself.
        val timeout = playerControlsTimeoutMs.takeIf { it > 0L } ?: return
        controlsHideJob = viewModelScope.launch {
            delay(timeout)
            _showControls.value = false
        }
    }

    /** Seeks the film or episode to positionMs, e.g. from its timeline. */
    fun seekTo(positionMs: Long) {
        playerEngine.seekTo(positionMs)
        // The position is saved right after the seek is requested.
        saveVodPosition()
    }

    fun setScrubbingMode(enabled: Boolean) = playerEngine.setScrubbingMode(enabled)

    /** Applies a track of the TrackSelection modal; null turns subtitles off, or picks automatically. */
    fun selectTrack(type: TrackType, trackId: String?) = when (type) {
        TrackType.AUDIO -> playerEngine.selectAudioTrack(trackId)
        TrackType.TEXT -> playerEngine.selectSubtitleTrack(trackId)
        TrackType.VIDEO -> playerEngine.selectVideoTrack(trackId)
    }

    /** The info bar hides itself after the live overlay timeout set in settings. */
    fun openChannelInfoOverlay() {
        _showChannelInfo.value = true
        // Starts the overlay timeout, so the info bar closes unless the user keeps interacting.
        onLiveOverlayInteraction()
    }

    fun closeChannelInfoOverlay() {
        _showChannelInfo.value = false
    }

    fun openChannelListOverlay() {
        // The channel list takes the place of the info bar.
        _showChannelInfo.value = false
        _showChannelList.value = true
    }

    fun openCategoryListOverlay() {
        _showCategoryList.value = true
    }

    fun openEpgOverlay() {
        _showEpg.value = true
    }

    fun closeOverlays() {
        _showChannelInfo.value = false
        _showChannelList.value = false
        _showCategoryList.value = false
        _showEpg.value = false
    }

    /** Pausing live TV holds it in the timeshift buffer when that is on. */
    fun pause() {
        // Live TV with timeshift available pauses into the buffer; everything else pauses the
        // engine and saves, which for live does nothing.
        if (currentContentType == ContentType.LIVE && _timeshiftUiState.value.available) {
            playerTimeshiftCoordinator.pause()
        } else {
            playerEngine.pause()
            saveVodPosition()
        }
    }

    fun play() {
        // Resumes through timeshift only when paused there; otherwise plays the engine.
        if (currentContentType == ContentType.LIVE && _timeshiftUiState.value.paused) {
            playerTimeshiftCoordinator.resume()
        } else {
            playerEngine.play()
        }
    }

    fun seekForward() = playerEngine.seekForward()

    fun seekBackward() = playerEngine.seekBackward()

    fun toggleMute() {
        // Writes the inverse of the engine's current mute; the mute collector in init applies it
        // to the engine.
        viewModelScope.launch { playerPreferencesCoordinator.setPlayerMuted(!isMuted.value) }
    }

    fun onAppBackgrounded() {
        // The position is saved before the engine pauses.
        saveVodPosition()
        playerEngine.pause()
    }

    fun onAppForegrounded() {
        // Playback does not start while the resume prompt awaits an answer or the engine is idle.
        if (_resumePrompt.value.show || playerEngine.playbackState.value == PlaybackState.IDLE) return
        // Goes through play(), so a live stream paused in timeshift resumes from the buffer.
        play()
    }

    fun onPlayerScreenDisposed() {
        saveVodPosition()
    }


    fun loadChannel(channel: Channel) = zapToChannel(channel)

    /** The channel list reports whether focus is on the recent row. */
    fun setChannelListFocusMode(recent: Boolean) {
        channelListRecentFocus = recent
    }

    /** The pinned recent channels move to the front of the recent row, which takes the focus. */
    fun focusPinnedChannels() {
        // sortedByDescending on the pinned flag puts pinned channels first, and the stable sort
        // keeps each group's order.
        _recentChannels.update { list -> list.sortedByDescending { it.id in pinnedRecentChannelIds } }
        setChannelListFocusMode(true)
    }

    fun toggleRecentChannelPin(channel: Channel) {
        // remove returns false for an id that was not pinned, which then pins it, so each call
        // toggles.
        if (!pinnedRecentChannelIds.remove(channel.id)) pinnedRecentChannelIds += channel.id
    }

    fun clearRecentChannelsExceptPinned() {
        // Unpinned channels leave the recent row; pinned ones keep their order.
        _recentChannels.update { list -> list.filter { it.id in pinnedRecentChannelIds } }
    }

    /** The category's channels become the playlist and the channel list opens on them. */
    fun selectCategory(category: Category) {
        _activeCategoryId.value = category.id
        _lastVisitedCategory.value = category
        currentCategoryId = category.id
        _showCategoryList.value = false
        // The playlist is reloaded for the new category while the current channel keeps playing;
        // its id is passed as the initial channel.
        loadPlaylist(currentProviderId, category.id, currentContentId)
        _showChannelList.value = true
    }

    /** Pins or unpins the category for the provider's live TV, as live TV's category options do. */
    fun setProviderCategoryPinned(category: Category) {
        // Needs a positive provider id; otherwise nothing happens.
        val providerId = currentProviderId.takeIf { it > 0L } ?: return
        viewModelScope.launch {
            // Reads the current pinned set once and toggles the category in it.
            val ids = playerPreferencesCoordinator.getPinnedCategoryIds(providerId, ContentType.LIVE).first()
            val pinned = category.id !in ids
            playerPreferencesCoordinator.setPinnedCategoryIds(providerId, ContentType.LIVE, if (pinned) ids + category.id else ids - category.id)
            showPlayerNotice("${category.name} ${if (pinned) "pinned" else "unpinned"}", durationMs = NOTICE_DURATION_MS)
        }
    }

    /** Hides the category from the provider's live TV and from this list. */
    private val hiddenCategoryMutex = Mutex()

    fun setProviderCategoryHidden(category: Category) {
        val providerId = currentProviderId.takeIf { it > 0L } ?: return
        viewModelScope.launch {
            // The read and the write happen under the lock, so two quick hides cannot both read
            // the same set and lose one id.
            hiddenCategoryMutex.withLock {
                val ids = playerPreferencesCoordinator.getHiddenCategoryIds(providerId, ContentType.LIVE).first()
                playerPreferencesCoordinator.setHiddenCategoryIds(providerId, ContentType.LIVE, ids + category.id)
            }
            // The category leaves the list only after the hidden set has been written.
            _availableCategories.update { list -> list.filter { it.id != category.id } }
            showPlayerNotice("${category.name} hidden", durationMs = NOTICE_DURATION_MS)
        }
    }

    /** A past programme of the channel playing plays from the archive where the provider offers catch-up. */
    fun openArchiveProgram(program: Program) {
        // Only programmes that have ended can play; a running or future one is ignored without a
        // notice.
        if (program.endTime > System.currentTimeMillis()) return
        val channel = currentChannelFlow.value
        viewModelScope.launch {
            // Plays under "Channel: Programme"; a refusal or missing channel shows a notice for
            // four seconds.
            if (channel == null || !playArchive(channel, program, "${channel.name}: ${program.title}")) {
                showPlayerNotice("Catch-up of ${program.title} is not offered by this provider", durationMs = NOTICE_DURATION_MS)
            }
        }
    }

    /** Back to the channel's live edge; after a programme from the archive, the channel's live stream. */
    fun returnToLive() {
        if (currentContentType != ContentType.LIVE) return
        val channel = currentChannelFlow.value
        // After archive content, returning to live starts the channel's stream again in a new
        // session instead of seeking within the archive.
        if (isCatchUpPlayback && channel != null) {
            startContent(channel.streamUrl, channel.id, channel.name, showResumePrompt = false)
            return
        }
        playerEngine.seekToLiveEdge()
    }

    /** The provider of what is playing: its name, type and server. */
    fun openProviderInfo() {
        viewModelScope.launch {
            val provider = playerProviderCoordinator.getProvider(currentProviderId)
                ?: return@launch showPlayerNotice("No provider for this stream", durationMs = NOTICE_DURATION_MS)
            // Name, type and server, plus the username when not blank, are joined with " · ".
            showPlayerNotice(
                listOfNotNull(provider.name, provider.type.name, provider.serverUrl, provider.username.takeIf { it.isNotBlank() })
                    .joinToString(" · "),
                durationMs = NOTICE_DURATION_MS
            )
        }
    }

    fun appendNumericDigit(digit: Int) = inputNumericChannelDigit(digit)

    // Only shows a notice for the current title; nothing else is done here.
    fun reportCurrentChannel() = showPlayerNotice("Reported ${currentTitle}", durationMs = NOTICE_DURATION_MS)

    /** The recordings whose time overlaps the programme on air on another channel. */
    fun reportScheduleConflict() {
        // Without a programme on air a notice is shown instead.
        val program = _currentProgram.value ?: return showPlayerNotice("No programme on air to check", durationMs = NOTICE_DURATION_MS)
        // A conflict is a recording on another channel, neither cancelled nor completed, whose
        // times overlap strictly: one from 20:00 to 21:00 conflicts with a programme from 20:30 to
        // 21:30, but not with one from 21:00 to 22:00.
        val conflicts = _recordingItems.value.filter {
            it.channelId != currentContentId && it.status != RecordingStatus.CANCELLED && it.status != RecordingStatus.COMPLETED &&
                it.scheduledStartMs < program.endTime && it.scheduledEndMs > program.startTime
        }
        showPlayerNotice(
            if (conflicts.isEmpty()) "No recording conflicts with ${program.title}"
            else "${program.title} conflicts with: " + conflicts.joinToString { it.programTitle ?: it.channelName },
            durationMs = NOTICE_DURATION_MS
        )
    }

    /** Records the programme on air until its end; without a guide, an hour from now. */
    fun startRecordingCurrentProgram() = recordCurrentChannel(MANUAL_RECORDING_DURATION_MS, RecordingRecurrence.NONE, withProgram = true)

    fun scheduleRecordingCurrentProgram() = scheduleRecording()

    fun stopCurrentRecording() {
        // Only the recording found for the channel playing can be cancelled.
        val recording = _currentChannelRecording.value ?: return
        viewModelScope.launch { playerRecordingCoordinator.cancel(recording.id) }
    }

    /** Plays the current channel's finished recording from its file. */
    fun watchCurrentRecording() {
        // Only a completed recording with an output path can be played.
        val recording = _currentChannelRecording.value?.takeIf { it.status == RecordingStatus.COMPLETED } ?: return
        val path = recording.outputPath ?: return
        // Plays as VOD, and the content id of -1 means its position is never saved and no playlist
        // channel matches it.
        currentContentType = ContentType.VOD
        // The file path becomes a file URI for the engine.
        startContent(java.io.File(path).toURI().toString(), -1L, recording.programTitle ?: recording.channelName, showResumePrompt = false)
    }

    fun openSettingsAndClose() = closeTo(PlayerExitTarget.SETTINGS)

    fun returnToMainAndClose() = closeTo(PlayerExitTarget.MAIN)

    private fun closeTo(target: PlayerExitTarget) {
        // The position is saved and playback paused before the screen reacts to the exit target.
        saveVodPosition()
        playerEngine.pause()
        _exitTarget.value = target
    }

    /** The screen has left for the exit target. */
    fun onExitHandled() {
        // Reset to null, so a later close to the same target is emitted again; a StateFlow does
        // not re-emit an equal value.
        _exitTarget.value = null
    }

    fun openChannelList() = openChannelListOverlay()

    fun openCategoryList() = openCategoryListOverlay()

    /** The audio being played: its codec and decoder, and the selected track. */
    fun showAudioAAC() {
        val stats = playerStats.value
        val track = availableAudioTracks.value.firstOrNull { it.isSelected }
        // Codec, decoder name and the selected track's label; the null ones are left out.
        showPlayerNotice(
            listOfNotNull("Audio: ${stats.audioCodec}", stats.audioDecoderName, track?.label).joinToString(" · "),
            durationMs = NOTICE_DURATION_MS
        )
    }

    /**
     * Casts what is playing to the selected route; without one the route chooser opens and the
     * cast follows once a route is connected.
     */
    fun castCurrentMedia(onOpenRouteChooser: () -> Unit) {
        // Needs the resolved stream info, so before preparation finishes a notice is shown
        // instead.
        val streamInfo = currentResolvedStreamInfo
            ?: return showPlayerNotice(appContext.getString(R.string.cast_item_unavailable), durationMs = NOTICE_DURATION_MS)
        // Without a connected route the chooser opens and the connection collector in init casts
        // once a route connects.
        if (castConnectionState.value != CastConnectionState.CONNECTED) {
            castAfterRouteSelection = true
            onOpenRouteChooser()
            return
        }
        viewModelScope.launch {
            // The stream info is cast with the current title in place of its own.
            val message = when (playerCastCoordinator.cast(streamInfo.copy(title = currentTitle))) {
                CastPlaybackResult.STARTED -> R.string.cast_started
                CastPlaybackResult.NO_ROUTE -> R.string.cast_unavailable
            }
            showPlayerNotice(appContext.getString(message), durationMs = NOTICE_DURATION_MS)
        }
    }

    /** The tuner's status: the diagnostics panel with the stream, decoders and the last failure, refreshed. */
    fun refreshTunerStatus() {
        // Prefers the resolved URL, whereas handlePlaybackError records the URL that was asked
        // for.
        _playerDiagnostics.update {
            it.copy(
                streamUrl = currentResolvedPlaybackUrl ?: currentStreamUrl,
                audioVideoOffsetMs = playerEngine.audioVideoOffsetMs.value,
                lastFailureReason = lastFailureReason
            )
        }
        _showDiagnostics.value = true
    }

    /**
     * Starts translating the live audio into subtitles through the endpoint of the settings, or
     * stops it when it runs.
     */
    fun toggleLiveTranslation() {
        // When translation runs this call only stops it.
        if (playerTranslationCoordinator.isActive) return playerTranslationCoordinator.stop()
        if (!_liveTranslationAvailable.value) return
        viewModelScope.launch {
            // The endpoint is read once at start, so later changes to it do not affect a running
            // translation.
            playerTranslationCoordinator.start(
                scope = viewModelScope,
                playerEngine = playerEngine,
                endpoint = playerPreferencesCoordinator.playerLiveTranslationEndpoint.first(),
                logicalUrl = currentStreamUrl,
                providerId = currentProviderId,
                contentId = currentContentId,
                onSourceLanguageDetected = {},
                onError = { showPlayerNotice(it, durationMs = NOTICE_DURATION_MS) }
            )
        }
    }

    internal fun updateDecoderModes(audioDecoderMode: DecoderMode, videoDecoderMode: DecoderMode) {
        _playerDiagnostics.update { it.copy(audioDecoderMode = audioDecoderMode, videoDecoderMode = videoDecoderMode) }
    }

    /** A recording that finished while watching is announced. */
    internal fun handleRecordingStateChanges(previous: List<RecordingItem>, current: List<RecordingItem>) {
        val before = previous.associateBy { it.id }
        // Only a change from RECORDING to COMPLETED between the two lists is announced; a
        // recording first seen completed, or finishing from another status, is not.
        current.filter { it.status == RecordingStatus.COMPLETED && before[it.id]?.status == RecordingStatus.RECORDING }
            .forEach { showPlayerNotice("Recording of ${it.programTitle ?: it.channelName} finished", durationMs = NOTICE_DURATION_MS) }
    }

    /** The newest recording of the channel being watched that is not cancelled. */
    internal fun refreshCurrentChannelRecording(items: List<RecordingItem> = _recordingItems.value) {
        // Takes the last matching item in list order; cancelled recordings are ignored.
        _currentChannelRecording.value = items.lastOrNull {
            it.channelId == currentContentId && it.status != RecordingStatus.CANCELLED
        }
    }

    override fun onCleared() {
        // Trakt is closed, the sessions invalidated and translation stopped before the engines are
        // released, each handed back to the preview together with the current content id.
        playerTraktCoordinator.close()
        sessions.invalidate()
        playerTranslationCoordinator.stop()
        playerEngineCoordinator.releaseAll { playerPreviewCoordinator.returnToPreview(it, currentContentId) }
    }

    internal companion object {
        /** The sleep and idle timer choices, in minutes; 0 is off. */
        val PLAYBACK_TIMER_PRESETS_MINUTES = listOf(0, 15, 30, 45, 60, 90, 120)
        /**
         * 60 × 60,000 = 3,600,000 ms, one hour.
         */
        const val MANUAL_RECORDING_DURATION_MS = 60 * 60_000L
        /**
         * Four seconds for self-hiding notices.
         */
        const val NOTICE_DURATION_MS = 4_000L
        /** How far back the guide overlay lists the programmes that ended. */
        const val PAST_PROGRAMS_WINDOW_MS = 3 * 60 * 60_000L
        /**
         * Ten seconds between position saves while playing.
         */
        const val VOD_POSITION_SAVE_INTERVAL_MS = 10_000L
        /**
         * Renewal starts this long before expiry.
         */
        const val TOKEN_RENEWAL_MARGIN_MS = 30_000L
        /**
         * Typed digits commit after two seconds without another digit.
         */
        const val NUMERIC_INPUT_COMMIT_DELAY_MS = 2_000L
        /**
         * Typed numbers stop at four digits, 9999 at most.
         */
        const val MAX_CHANNEL_NUMBER_DIGITS = 4
        /**
         * The recent row holds at most eight channels.
         */
        const val MAX_RECENT_CHANNELS = 8
    }
}

/** Where the player leaves to when one of its actions closes it. */
enum class PlayerExitTarget { SETTINGS, MAIN }

/**
 * The episode after current in season and episode order (into the next season after a season's
 * last episode); null after the last one or when current is not among them.
 */
internal fun nextEpisodeAfter(seasons: List<com.bririro.domain.model.Season>?, current: Episode?): Episode? {
    // The seasons are sanitized the same way as in loadSeriesEpisodeContext, so both see the same
    // episode order.
    val episodes = seasons.sanitizedForPlayer().flatMap { it.episodes }
    // An episode matches only when both its id and its playback identity equal those of current; a
    // null current never matches.
    val index = episodes.indexOfFirst { it.id == current?.id && it.playbackEpisodeIdentity() == current.playbackEpisodeIdentity() }
    // After the last episode getOrNull gives null, as it does when nothing matched.
    return if (index == -1) null else episodes.getOrNull(index + 1)
}

/** The preset nearest to minutes. */
internal fun sanitizePlaybackTimerMinutes(minutes: Int, presets: List<Int>): Int =
    presets.minByOrNull { kotlin.math.abs(it - minutes) } ?: 0

/**
 * The channel a typed number selects: the one carrying that number, else (lists without numbers)
 * the channel at that 1-based position.
 */
internal fun channelForNumber(channels: List<Channel>, number: Int): Channel? =
    channels.firstOrNull { it.number == number }
        ?: channels.takeIf { list -> list.none { it.number > 0 } }?.getOrNull(number - 1)
