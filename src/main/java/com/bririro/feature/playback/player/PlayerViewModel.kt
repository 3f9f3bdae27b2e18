package com.bririro.feature.playback.player

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.domain.model.Channel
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
import com.bririro.player.timeshift.LiveTimeshiftState
import com.bririro.player.timeshift.TimeshiftConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The player screen's state: opens a [PlayerNavigationRequest] (resolve the stream, prepare the
 * engine, offer to resume a VOD item), zaps through the live playlist, pauses live TV within the
 * timeshift window, keeps VOD positions in playback history and turns engine errors into notices.
 */
@HiltViewModel
internal class PlayerViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val playerEngineCoordinator: PlayerEngineCoordinator,
    private val playerPreparationCoordinator: PlayerPreparationCoordinator,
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
    private val playerTraktCoordinator: PlayerTraktCoordinator
) : ViewModel() {
    internal val playerEngine: PlayerEngine get() = playerEngineCoordinator.engine
    private val sessions = PlaybackSessionCoordinator(viewModelScope)

    internal var currentContentType = ContentType.LIVE
    internal var currentStreamUrl = ""
    internal var currentContentId = -1L
    internal var currentProviderId = -1L
    internal var currentTitle = ""
    internal var currentCategoryId: Long? = null
    internal var currentSeriesId: Long? = null
    internal var currentStableEpisodeId: Long? = null
    internal var currentSeasonNumber: Int? = null
    internal var currentEpisodeNumber: Int? = null
    internal var currentResolvedPlaybackUrl: String? = null
    internal var currentResolvedStreamInfo: StreamInfo? = null
    internal var readySideEffectsRequestVersion = 0L
    internal val probePassedPlaybackKeys = mutableSetOf<String>()
    internal var lastFailureReason: String? = null
    internal var timeshiftConfig: TimeshiftConfig? = null
    internal var zapAutoRevertEnabled = false
    internal var autoPlayNextEpisodeEnabled = false
    internal var preferredSurfaceMode = PlayerSurfaceMode.AUTO
    internal var defaultStopPlaybackTimerMinutes = 0
    internal var defaultIdleStandbyTimerMinutes = 0
    private var noticeJob: Job? = null

    internal var channelList: List<Channel> = emptyList()
    internal var currentChannelIndex = -1
    private var lastChannelId: Long? = null
    private var numericInputJob: Job? = null

    internal val _playbackResolutionUiState = MutableStateFlow<PlaybackResolutionUiState>(PlaybackResolutionUiState.Idle)
    val playbackResolutionUiState: StateFlow<PlaybackResolutionUiState> = _playbackResolutionUiState.asStateFlow()
    internal val _resumePrompt = MutableStateFlow(ResumePromptState())
    val resumePrompt: StateFlow<ResumePromptState> = _resumePrompt.asStateFlow()
    internal val _audioVideoOffsetUiState = MutableStateFlow(PlayerAudioVideoOffsetUiState())
    internal val _timeshiftUiState = MutableStateFlow(PlayerTimeshiftUiState())
    val timeshiftUiState: StateFlow<PlayerTimeshiftUiState> = _timeshiftUiState.asStateFlow()
    private val _notice = MutableStateFlow(PlayerNoticeState())
    val notice: StateFlow<PlayerNoticeState> = _notice.asStateFlow()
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
    private val _numericInput = MutableStateFlow("")
    val numericInput: StateFlow<String> = _numericInput.asStateFlow()

    init {
        viewModelScope.launch {
            playerEngineCoordinator.activeEngine.flatMapLatest { it.error }.collect(PlaybackErrorCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            playerEngineCoordinator.activeEngine.flatMapLatest { it.retryStatus }.collect(RetryStatusCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            playerEngineCoordinator.activeEngine.flatMapLatest { it.audioFocusDenied }.collect(AudioFocusNoticeCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            playerPreferencesCoordinator.zapAutoRevert.collect(ZapAutoRevertCollector(this@PlayerViewModel))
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
            playerEngineCoordinator.activeEngine.flatMapLatest { it.timeshiftState }.collect(TimeshiftStateCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            combine(
                playerPreferencesCoordinator.playerTimeshiftEnabled,
                playerPreferencesCoordinator.playerTimeshiftDepthMinutes,
                playerPreferencesCoordinator.playerTimeshiftBackend
            ) { enabled, depthMinutes, backend -> createTimeshiftConfig(enabled, depthMinutes * 60_000, backend) }
                .collect(TimeshiftConfigCollector(this@PlayerViewModel))
        }
        viewModelScope.launch {
            // VOD positions go to playback history while playing, so a later opening can resume.
            while (true) {
                delay(VOD_POSITION_SAVE_INTERVAL_MS)
                if (playerEngine.isPlaying.value) saveVodPosition()
            }
        }
    }

    /** Opens the request: a new session replaces whatever played before. */
    fun open(request: PlayerNavigationRequest) {
        saveVodPosition()
        playerPlaybackContextCoordinator.request = request
        currentContentType = runCatching { ContentType.valueOf(request.contentType) }.getOrDefault(ContentType.LIVE)
        currentProviderId = request.providerId
        currentCategoryId = request.categoryId
        if (currentContentType == ContentType.LIVE) {
            loadPlaylist(request.providerId, request.categoryId, request.channelId)
        }
        startContent(request.streamUrl, request.channelId, request.title, showResumePrompt = true)
    }

    private fun startContent(streamUrl: String, contentId: Long, title: String, showResumePrompt: Boolean) {
        val session = sessions.begin()
        currentStreamUrl = streamUrl
        currentContentId = contentId
        currentTitle = title
        _title.value = title
        _resumePrompt.value = ResumePromptState()
        _notice.value = PlayerNoticeState()
        _playbackResolutionUiState.value = PlaybackResolutionUiState.Resolving
        refreshNowNext()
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

    private fun loadPlaylist(providerId: Long, categoryId: Long?, initialChannelId: Long) {
        viewModelScope.launch {
            val list = playerPlaylistCoordinator.playlistFor(providerId, categoryId).first()
            channelList = list
            currentChannelFlowList.value = list
            val targetId = if (currentContentId != -1L) currentContentId else initialChannelId
            currentChannelIndex = list.indexOfFirst { it.id == targetId }
                .takeIf { it != -1 } ?: list.indexOfFirst { it.streamUrl == currentStreamUrl }
            currentChannelFlow.value = list.getOrNull(currentChannelIndex)
            refreshNowNext()
        }
    }

    private fun refreshNowNext() {
        val channel = channelList.firstOrNull { it.id == currentContentId }
        currentChannelFlow.value = channel
        _nowNext.value = epgCoordinator.nowNext(channel)
    }

    internal fun isActivePlaybackSession(requestVersion: Long): Boolean = sessions.isCurrent(requestVersion)

    internal fun isActivePlaybackSession(requestVersion: Long, playbackUrl: String): Boolean =
        sessions.isCurrent(requestVersion) && playbackUrl == currentStreamUrl

    internal fun resolvePlaybackProbeCacheKey(requestedUrl: String, resolvedUrl: String): String = "$requestedUrl|$resolvedUrl"

    internal suspend fun resolvePlaybackStreamResolution(
        streamUrl: String,
        contentId: Long,
        providerId: Long,
        contentType: ContentType
    ): PlayerPlaybackStreamResolution = playerContentResolver.resolve(
        streamUrl, contentId, providerId, contentType, currentTitle, null, null
    )

    /** Series episode context comes with the series details, which this player does not load. */
    internal suspend fun loadSeriesEpisodeContext(
        requestVersion: Long,
        providerId: Long,
        seriesId: Long,
        episodeId: Long,
        seasonNumber: Int?,
        episodeNumber: Int?
    ): Episode? = null

    internal suspend fun preparePlayer(streamInfo: StreamInfo, requestVersion: Long): Boolean {
        val prepared = playerPreparationCoordinator.prepareStream(streamInfo)
        if (!isActivePlaybackSession(requestVersion)) return false
        currentResolvedStreamInfo = prepared
        currentResolvedPlaybackUrl = prepared.url
        readySideEffectsRequestVersion = requestVersion
        playerPreparationCoordinator.startPlayback(prepared)
        startTokenRenewalMonitoring(prepared.expirationTime)
        if (currentContentType == ContentType.LIVE) {
            maybeStartLiveTimeshift(prepared)
            recordLivePlayback()
        }
        return true
    }

    /** Renews the stream shortly before a provider's expiring URL runs out. */
    internal fun startTokenRenewalMonitoring(expirationTime: Long?) {
        val expiresAt = expirationTime?.takeIf { it > 0L } ?: return
        val sessionId = sessions.currentId
        sessions.launch(sessionId) {
            delay((expiresAt - System.currentTimeMillis() - TOKEN_RENEWAL_MARGIN_MS).coerceAtLeast(0L))
            val renewed = resolvePlaybackStreamResolution(currentStreamUrl, currentContentId, currentProviderId, currentContentType)
            renewed.streamInfo?.let { if (isActivePlaybackSession(sessionId)) playerEngine.renewStreamUrl(it) }
        }
    }

    internal fun maybeStartLiveTimeshift(resolved: StreamInfo? = currentResolvedStreamInfo) {
        val config = timeshiftConfig ?: return
        val streamInfo = resolved ?: return
        if (currentContentType != ContentType.LIVE || !config.enabled) return
        playerTimeshiftCoordinator.start(streamInfo, "$currentProviderId:$currentContentId", config)
    }

    internal fun applyTimeshiftState(state: LiveTimeshiftState) {
        _timeshiftUiState.update { it.copy(paused = state.paused, behindLiveMs = state.behindLiveMs) }
    }

    private fun recordLivePlayback() {
        val providerId = currentProviderId.takeIf { it > 0L } ?: return
        val channelId = currentContentId.takeIf { it > 0L } ?: return
        viewModelScope.launch {
            playbackHistoryCoordinator.recordPlayback(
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
        if (currentContentType == ContentType.LIVE || currentContentId <= 0L || currentProviderId <= 0L) return
        val position = playerEngine.currentPosition.value
        if (position <= 0L) return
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
        val prompt = _resumePrompt.value
        _resumePrompt.value = ResumePromptState()
        if (resume) playerEngine.seekTo(prompt.positionMs)
        playerEngine.play()
    }

    internal fun handlePlaybackError(error: PlayerError) {
        val type = playerRecoveryCoordinator.recoveryTypeOf(error)
        lastFailureReason = error.message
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
        noticeJob?.cancel()
        val notice = PlayerNoticeState(message, type, actions, isRetryNotice, isVisible = true)
        _notice.value = notice
        if (durationMs != null) {
            noticeJob = viewModelScope.launch {
                delay(durationMs)
                if (_notice.value == notice) _notice.value = PlayerNoticeState()
            }
        }
    }

    internal fun showRetryNotice(status: PlayerRetryStatus) {
        if (!status.isRetrying) {
            if (_notice.value.isRetryNotice) _notice.value = PlayerNoticeState()
            return
        }
        showPlayerNotice(
            message = "Retrying playback (${status.attempt}/${status.maxAttempts})",
            type = PlayerRecoveryType.NETWORK,
            isRetryNotice = true
        )
    }

    fun onNoticeAction(action: PlayerNoticeAction) {
        _notice.value = PlayerNoticeState()
        when (action) {
            PlayerNoticeAction.RETRY -> startContent(currentStreamUrl, currentContentId, currentTitle, showResumePrompt = false)
            PlayerNoticeAction.LAST_CHANNEL -> zapToLastChannel()
            PlayerNoticeAction.OPEN_GUIDE -> _showEpg.value = true
            PlayerNoticeAction.ALTERNATE_STREAM, PlayerNoticeAction.DISMISS -> Unit
        }
    }

    fun dismissPlayerNotice() {
        _notice.value = PlayerNoticeState()
    }

    /** Live overlays stay open while the user works in them; nothing else follows from it here. */
    fun onLiveOverlayInteraction() = Unit

    fun startManualRecording() = recordCurrentChannel(MANUAL_RECORDING_DURATION_MS, RecordingRecurrence.NONE, withProgram = false)

    fun scheduleRecording() = recordCurrentChannel(MANUAL_RECORDING_DURATION_MS, RecordingRecurrence.NONE, withProgram = true)

    fun scheduleDailyRecording() = recordCurrentChannel(null, RecordingRecurrence.DAILY, withProgram = true)

    fun scheduleWeeklyRecording() = recordCurrentChannel(null, RecordingRecurrence.WEEKLY, withProgram = true)

    private fun recordCurrentChannel(manualDurationMs: Long?, recurrence: RecordingRecurrence, withProgram: Boolean) {
        val channel = currentChannelFlow.value ?: return showPlayerNotice("Only a channel of the playlist can be recorded")
        viewModelScope.launch {
            val result = playerRecordingCoordinator.record(
                providerId = currentProviderId,
                channel = channel,
                streamUrl = currentStreamUrl,
                program = channel.currentProgram.takeIf { withProgram },
                manualDurationMs = manualDurationMs,
                recurrence = recurrence
            )
            val message = when (result) {
                is Result.Success -> "Recording ${result.data.programTitle ?: result.data.channelName}"
                is Result.Error -> result.message
                Result.Loading -> return@launch
            }
            showPlayerNotice(message, durationMs = NOTICE_DURATION_MS)
        }
    }

    fun zapToChannel(channel: Channel) {
        if (channel.id == currentContentId) return
        lastChannelId = currentContentId.takeIf { it > 0L }
        currentChannelIndex = channelList.indexOfFirst { it.id == channel.id }
        closeOverlays()
        startContent(channel.streamUrl, channel.id, channel.name, showResumePrompt = false)
        _showChannelInfo.value = true
    }

    /** Next channel in the playlist, wrapping from the last to the first. */
    fun playNext() {
        if (currentContentType != ContentType.LIVE) return
        zapBy(1)
    }

    fun playPrevious() {
        if (currentContentType != ContentType.LIVE) return
        zapBy(-1)
    }

    private fun zapBy(step: Int) {
        val list = channelList
        if (list.isEmpty()) return
        val from = currentChannelIndex.takeIf { it in list.indices } ?: 0
        zapToChannel(list[Math.floorMod(from + step, list.size)])
    }

    fun zapToLastChannel() {
        val id = lastChannelId ?: return
        channelList.firstOrNull { it.id == id }?.let(::zapToChannel)
    }

    fun inputNumericChannelDigit(digit: Int) {
        if (_numericInput.value.length >= MAX_CHANNEL_NUMBER_DIGITS) return
        _numericInput.value += digit.toString()
        numericInputJob?.cancel()
        numericInputJob = viewModelScope.launch {
            delay(NUMERIC_INPUT_COMMIT_DELAY_MS)
            commitNumericChannelInput()
        }
    }

    /** Zaps to the channel with the typed number; an unknown number shows a notice. */
    fun commitNumericChannelInput() {
        numericInputJob?.cancel()
        val number = _numericInput.value.toIntOrNull()
        _numericInput.value = ""
        if (number == null) return
        val channel = channelForNumber(channelList, number)
        if (channel != null) {
            zapToChannel(channel)
        } else {
            showPlayerNotice("Channel $number not found", PlayerRecoveryType.SOURCE)
        }
    }

    fun toggleControls() {
        _showControls.update { !it }
    }

    fun openChannelInfoOverlay() {
        _showChannelInfo.value = true
    }

    fun closeChannelInfoOverlay() {
        _showChannelInfo.value = false
    }

    fun openChannelListOverlay() {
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
        if (currentContentType == ContentType.LIVE && _timeshiftUiState.value.available) {
            playerTimeshiftCoordinator.pause()
        } else {
            playerEngine.pause()
            saveVodPosition()
        }
    }

    fun play() {
        if (currentContentType == ContentType.LIVE && _timeshiftUiState.value.paused) {
            playerTimeshiftCoordinator.resume()
        } else {
            playerEngine.play()
        }
    }

    fun seekForward() = playerEngine.seekForward()

    fun seekBackward() = playerEngine.seekBackward()

    fun toggleMute() = playerEngine.toggleMute()

    fun onAppBackgrounded() {
        saveVodPosition()
        playerEngine.pause()
    }

    fun onAppForegrounded() {
        if (_resumePrompt.value.show || playerEngine.playbackState.value == PlaybackState.IDLE) return
        play()
    }

    fun onPlayerScreenDisposed() {
        saveVodPosition()
    }

    override fun onCleared() {
        sessions.invalidate()
        playerTranslationCoordinator.stop()
        playerEngineCoordinator.releaseAll { playerPreviewCoordinator.returnToPreview(it, currentContentId) }
    }

    internal companion object {
        /** The sleep and idle timer choices, in minutes; 0 is off. */
        val PLAYBACK_TIMER_PRESETS_MINUTES = listOf(0, 15, 30, 45, 60, 90, 120)
        const val MANUAL_RECORDING_DURATION_MS = 60 * 60_000L
        const val NOTICE_DURATION_MS = 4_000L
        const val VOD_POSITION_SAVE_INTERVAL_MS = 10_000L
        const val TOKEN_RENEWAL_MARGIN_MS = 30_000L
        const val NUMERIC_INPUT_COMMIT_DELAY_MS = 2_000L
        const val MAX_CHANNEL_NUMBER_DIGITS = 4
    }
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
