/*
 * Plays streams on one ExoPlayer that is built lazily and reused, and mirrors its state into
 * StateFlows for observers. prepare resolves the stream type, takes a matching preloaded source or
 * builds one, and starts a 500 ms poll of position, buffer and timeshift state, while the
 * Player.Listener pushes playback state, tracks, cues, video size and errors into the flows.
 * Transient errors schedule a delayed retry on the main-thread scope, tagged with the
 * retryGeneration current at that moment; other errors end in ERROR with a PlayerError. Buffer
 * mode, decoder modes and the sync sink are read only when a player is built, while audio offload,
 * language and height caps go straight into the live player's track selection. release tears down
 * the session, jobs and player so the next prepare builds anew; dispose also cancels the scope.
 */
package com.bririro.player

import android.content.Context
import android.media.session.MediaSession
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.text.CueGroup
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.SingleSampleMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory
import androidx.media3.extractor.ts.TsExtractor
import com.bririro.domain.model.AudioOutputPreference
import com.bririro.domain.model.DecoderMode
import com.bririro.domain.model.PlaybackBufferMode
import com.bririro.domain.model.PlayerSurfaceMode
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.model.StreamType
import com.bririro.domain.model.VideoFormat
import com.bririro.domain.model.VodHttpProtocolMode
import com.bririro.domain.settings.VodTrackPreferences
import com.bririro.player.playback.DIRECT_LIVE_MPEG_TS_POLICY
import com.bririro.player.playback.LiveMpegTsPolicy
import com.bririro.player.playback.MAX_PLAYBACK_RETRY_ATTEMPTS
import com.bririro.player.playback.PlaybackBufferPolicies
import com.bririro.player.playback.PlaybackCodecSelector
import com.bririro.player.playback.PlaybackRendererPlan
import com.bririro.player.playback.PlaybackErrorCategory
import com.bririro.player.playback.ResolvedStreamType
import com.bririro.player.playback.classifyPlaybackError
import com.bririro.player.playback.httpStatusCodeOf
import com.bririro.player.playback.playbackRetryDelayMs
import com.bririro.player.timeshift.LiveTimeshiftManager
import com.bririro.player.timeshift.LiveTimeshiftState
import com.bririro.player.timeshift.TimeshiftConfig
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Video renderers report dropped frames to the analytics listener in batches of this many. */
internal const val MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY = 50

/**
 * The player engine on Media3 ExoPlayer: HLS through HlsMediaSource, everything else (live
 * MPEG-TS, files) through the progressive source. Transient failures are retried with backoff
 * (retryAfterPlaybackError); the rest surface on [error]. Live TV can be paused and resumed within
 * the timeshift window kept by [liveTimeshiftManager].
 */
class Media3PlayerEngine(private val context: Context) : PlayerEngine {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the poll loop or retry jobs beside
     * it; Main.immediate runs at once when already on the main thread, where ExoPlayer is driven.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Null until the first prepareInternal builds it and again after release, so a later prepare
     * builds a player with the current settings.
     */
    internal var exoPlayer: ExoPlayer? = null
    internal val liveTimeshiftManager = LiveTimeshiftManager()
    /**
     * Incremented by every prepare that is not an automatic retry; each scheduled retry job
     * receives the value current when it was scheduled.
     */
    internal var retryGeneration = 0L
    /**
     * Retries made since the last reset; reset by a non-retry prepare and by reaching STATE_READY,
     * and no retry is scheduled once it reaches MAX_PLAYBACK_RETRY_ATTEMPTS.
     */
    internal var retryAttempt = 0
    /**
     * URL of the stream last prepared; startLiveTimeshift compares against it to avoid preparing
     * the same stream twice.
     */
    internal var lastMediaId: String? = null
    internal var lastRetryCategory: PlaybackErrorCategory? = null
    internal var retryJob: Job? = null
    /**
     * Read by buildPlayer and buildMediaSource rather than recomputed, so it must be set before
     * either runs; buildMediaSourceFor swaps it temporarily.
     */
    internal var currentResolvedStreamType = ResolvedStreamType.PROGRESSIVE
    /**
     * Handed to the codec selector inside a lambda, so each time the selector calls it the lambda
     * returns the field's current value.
     */
    internal var knownBadDecoderNames: Set<String> = emptySet()
    internal var knownBadSurfaceTypes: Set<String> = emptySet()
    internal var audioVideoSyncSinkActive = false
    /**
     * Set by setAudioVideoOffsetMs in microseconds, e.g. 120 ms becomes 120000; atomic so a reader
     * on another thread sees the latest value.
     */
    internal val audioVideoOffsetUs = AtomicLong(0L)
    internal var liveAudioTap: LiveAudioTap? = null

    private var currentStreamInfo: StreamInfo? = null
    /**
     * Becomes true at the first STATE_READY for this media; a retry restores the position only
     * when it is true.
     */
    private var playbackStartedForCurrentMedia = false
    /**
     * Read only in buildPlayer, so a change applies to the next player built.
     */
    private var bufferMode = PlaybackBufferMode.AUTO
    private var audioDecoderMode = DecoderMode.AUTO
    private var videoDecoderMode = DecoderMode.AUTO
    /**
     * Passed to playbackRetryDelayMs to choose the retry delay schedule.
     */
    private var fastRetry = false
    private var positionJob: Job? = null
    /**
     * Remembered so a player built after binding is attached to the same view.
     */
    private var boundRenderView: View? = null

    private val _playbackState = MutableStateFlow(PlaybackState.IDLE)
    override val playbackState: StateFlow<PlaybackState> = _playbackState.asStateFlow()
    private val _videoFormat = MutableStateFlow(VideoFormat())
    override val videoFormat: StateFlow<VideoFormat> = _videoFormat.asStateFlow()
    private val _videoTracks = MutableStateFlow<List<PlayerTrack>>(emptyList())
    override val availableVideoTracks: StateFlow<List<PlayerTrack>> = _videoTracks.asStateFlow()
    private val _audioTracks = MutableStateFlow<List<PlayerTrack>>(emptyList())
    override val availableAudioTracks: StateFlow<List<PlayerTrack>> = _audioTracks.asStateFlow()
    private val _subtitleTracks = MutableStateFlow<List<PlayerTrack>>(emptyList())
    override val availableSubtitleTracks: StateFlow<List<PlayerTrack>> = _subtitleTracks.asStateFlow()
    private val _renderSurfaceType = MutableStateFlow(PlayerRenderSurfaceType.SURFACE_VIEW)
    override val renderSurfaceType: StateFlow<PlayerRenderSurfaceType> = _renderSurfaceType.asStateFlow()
    private val _currentPosition = MutableStateFlow(0L)
    override val currentPosition: StateFlow<Long> = _currentPosition.asStateFlow()
    private val _duration = MutableStateFlow(0L)
    override val duration: StateFlow<Long> = _duration.asStateFlow()
    private val _playbackSpeed = MutableStateFlow(1f)
    override val playbackSpeed: StateFlow<Float> = _playbackSpeed.asStateFlow()
    private val _isMuted = MutableStateFlow(false)
    override val isMuted: StateFlow<Boolean> = _isMuted.asStateFlow()
    override val timeshiftState: StateFlow<LiveTimeshiftState> = liveTimeshiftManager.state
    private val _playerStats = MutableStateFlow(PlayerStats())
    override val playerStats: StateFlow<PlayerStats> = _playerStats.asStateFlow()
    private val _retryStatus = MutableStateFlow(PlayerRetryStatus())
    override val retryStatus: StateFlow<PlayerRetryStatus> = _retryStatus.asStateFlow()
    private val _error = MutableStateFlow<PlayerError?>(null)
    /**
     * Null means no current error; every prepareInternal clears it before loading.
     */
    override val error: Flow<PlayerError?> = _error.asStateFlow()
    private val _audioVideoOffsetMs = MutableStateFlow(0)
    override val audioVideoOffsetMs: StateFlow<Int> = _audioVideoOffsetMs.asStateFlow()
    private val _audioVideoSyncEnabled = MutableStateFlow(false)
    override val audioVideoSyncEnabled: StateFlow<Boolean> = _audioVideoSyncEnabled.asStateFlow()
    private val _chapters = MutableStateFlow<List<PlayerChapter>>(emptyList())
    override val chapters: StateFlow<List<PlayerChapter>> = _chapters.asStateFlow()
    private val _mediaTitle = MutableStateFlow<String?>(null)
    override val mediaTitle: StateFlow<String?> = _mediaTitle.asStateFlow()
    private val _isPlaying = MutableStateFlow(false)
    override val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()
    /**
     * tryEmit never suspends; the one buffered slot holds a signal for a slow collector, and while
     * that slot is full further signals are dropped.
     */
    private val _audioFocusDenied = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val audioFocusDenied: Flow<Unit> = _audioFocusDenied

    // Subtitles: the stream's cues, or the text injected in their place (live translation), in the style of the settings.
    private var cueText: String? = null
    /**
     * When non-null it is shown instead of cueText; cues keep being tracked underneath so clearing
     * it restores them.
     */
    private var injectedSubtitleText: String? = null
    private val _subtitleText = MutableStateFlow<String?>(null)
    val subtitleText: StateFlow<String?> = _subtitleText.asStateFlow()
    private val _subtitleStyle = MutableStateFlow(PlayerSubtitleStyle())
    val subtitleStyle: StateFlow<PlayerSubtitleStyle> = _subtitleStyle.asStateFlow()
    private var mediaSession: MediaSession? = null
    private var vodHttpProtocolMode = VodHttpProtocolMode.AUTO
    private var audioOutputPreference = AudioOutputPreference.AUTO
    private var preferredAudioLanguage: String? = null
    /**
     * First is the Wi-Fi cap and second the Ethernet cap, in pixels of height; null means no cap.
     */
    private var networkMaxVideoHeights: Pair<Int?, Int?> = null to null
    internal var vodTrackPreferences: VodTrackPreferences? = null
    /**
     * A source built ahead for one URL; prepareInternal uses it only for that URL and clears it
     * after every prepare either way.
     */
    private var preloaded: Pair<String, MediaSource>? = null

    private val listener = object : Player.Listener {
        // IDLE becomes ERROR when an error is already published, so a player that dropped to IDLE
        // after a terminal error still reports ERROR.
        override fun onPlaybackStateChanged(playbackState: Int) {
            _playbackState.value = when (playbackState) {
                Player.STATE_BUFFERING -> PlaybackState.BUFFERING
                Player.STATE_READY -> PlaybackState.READY
                Player.STATE_ENDED -> PlaybackState.ENDED
                else -> if (_error.value != null) PlaybackState.ERROR else PlaybackState.IDLE
            }
            // Reaching READY ends any retry sequence: the attempt count and retry status reset, so
            // a later failure starts again from attempt 1.
            if (playbackState == Player.STATE_READY) {
                playbackStartedForCurrentMedia = true
                retryAttempt = 0
                _retryStatus.value = PlayerRetryStatus()
            }
            updatePosition()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _isPlaying.value = isPlaying
            updateMediaSessionState()
        }

        override fun onCues(cueGroup: CueGroup) {
            // Joins the text of all current cues one per line; an empty or blank result becomes
            // null, and injected text still takes precedence.
            cueText = cueGroup.cues.mapNotNull { it.text?.toString() }.joinToString("\n").ifBlank { null }
            _subtitleText.value = injectedSubtitleText ?: cueText
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // Only a pause caused by losing audio focus emits; pauses for other reasons are
            // ignored.
            if (!playWhenReady && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS) {
                _audioFocusDenied.tryEmit(Unit)
            }
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // A size of 0 means unknown, so it is skipped and the last known resolution is kept.
            if (videoSize.width > 0 && videoSize.height > 0) {
                _videoFormat.value = VideoFormat(resolutionLabel = "${videoSize.width}x${videoSize.height}")
                _playerStats.value = _playerStats.value.copy(width = videoSize.width, height = videoSize.height)
            }
        }

        // Rebuilt in full on every change, so selection flags stay current after selectTrack.
        override fun onTracksChanged(tracks: Tracks) {
            _videoTracks.value = tracksOf(tracks, C.TRACK_TYPE_VIDEO)
            _audioTracks.value = tracksOf(tracks, C.TRACK_TYPE_AUDIO)
            _subtitleTracks.value = tracksOf(tracks, C.TRACK_TYPE_TEXT)
        }

        override fun onPlayerError(error: PlaybackException) {
            onPlaybackError(error)
        }
    }

    override fun prepare(streamInfo: StreamInfo) {
        prepareInternal(streamInfo, recoveredFromPlaybackError = false, startPositionMs = null, autoRetry = false)
    }

    /**
     * autoRetry true continues the current retry sequence; false starts fresh.
     * recoveredFromPlaybackError with a non-null startPositionMs resumes at that position instead
     * of the default start.
     */
    internal fun prepareInternal(
        streamInfo: StreamInfo,
        recoveredFromPlaybackError: Boolean,
        startPositionMs: Long?,
        autoRetry: Boolean
    ) {
        // A user-initiated load cancels any pending retry and bumps the generation, so a retry job
        // scheduled for the previous media carries an outdated generation.
        if (!autoRetry) {
            retryJob?.cancel()
            retryJob = null
            retryGeneration++
            retryAttempt = 0
            lastRetryCategory = null
            playbackStartedForCurrentMedia = false
            _retryStatus.value = PlayerRetryStatus()
        }
        _error.value = null
        currentStreamInfo = streamInfo
        lastMediaId = streamInfo.url
        _mediaTitle.value = streamInfo.title
        // Set before buildPlayer and buildMediaSource below, which both read it.
        currentResolvedStreamType = resolveStreamType(streamInfo)
        // Built only once and then reused, so the buffer policy chosen here follows the stream
        // type of the first stream prepared after each release.
        val player = exoPlayer ?: buildPlayer().also { exoPlayer = it }
        // The preloaded source is used only if its URL matches, e.g. after preload(B) then
        // prepare(B); prepare(C) builds a fresh source and discards B's.
        val source = preloaded?.takeIf { it.first == streamInfo.url }?.second ?: buildMediaSource(streamInfo)
        preloaded = null
        // The flag resets the position for ordinary loads; when recovering with a known position
        // it is false and the seek below restores it, e.g. renewStreamUrl at 93 s seeks to 93000
        // ms.
        player.setMediaSource(source, recoveredFromPlaybackError.not() || startPositionMs == null)
        if (recoveredFromPlaybackError && startPositionMs != null) {
            player.seekTo(startPositionMs)
        }
        // Must follow setMediaSource and the seek, since prepare begins loading from the position
        // now set.
        player.prepare()
        player.playWhenReady = true
        // No-op if the poll loop is already running.
        startPositionUpdates()
    }

    private fun buildPlayer(): ExoPlayer {
        // Compatibility and low-memory flags are fixed false here; the policy still depends on the
        // stream type, buffer mode and any video format already seen.
        val policy = PlaybackBufferPolicies.forPlayback(
            resolvedStreamType = currentResolvedStreamType,
            compatibilityMode = false,
            lowMemoryDevice = false,
            bufferMode = bufferMode,
            streamInfo = currentStreamInfo,
            observedVideoFormat = _videoFormat.value,
            qualityBufferReason = null
        )
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                policy.minBufferMs,
                policy.maxBufferMs,
                policy.bufferForPlaybackMs,
                policy.bufferForPlaybackAfterRebufferMs
            )
            .build()
        // Decoder modes and the sync sink flag are captured now; renderers do not change
        // afterwards for this player.
        val rendererPlan = PlaybackRendererPlan(
            audioExtensionRendererMode = audioDecoderMode,
            videoExtensionRendererMode = videoDecoderMode,
            useAudioVideoSyncSink = _audioVideoSyncEnabled.value
        )
        // The same selector instance is passed in both codec-selector slots of the renderers
        // factory.
        val codecSelector = PlaybackCodecSelector.excluding { knownBadDecoderNames }
        return ExoPlayer.Builder(context, PlayerRenderersFactory(rendererPlan, this, codecSelector, codecSelector, context))
            .setLoadControl(loadControl)
            .build()
            .also { player ->
                player.addListener(listener)
                // The true flag lets ExoPlayer manage audio focus itself, which is what produces
                // the focus-loss reason handled in onPlayWhenReadyChanged.
                player.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                        .build(),
                    true
                )
                // Settings made while no player existed are applied to the new one here.
                player.volume = if (_isMuted.value) 0f else 1f
                player.playbackParameters = PlaybackParameters(_playbackSpeed.value)
                applyAudioOutputPreference(player)
                applyTrackPreferences(player)
                boundRenderView?.let { attachRenderView(player, it) }
            }
    }

    /**
     * HLS is tested first; only the URL path is matched, lower-cased, so a path ending in .M3U8
     * with a query string still counts as HLS.
     */
    private fun resolveStreamType(streamInfo: StreamInfo): ResolvedStreamType {
        val path = Uri.parse(streamInfo.url).path.orEmpty().lowercase()
        return when {
            streamInfo.streamType == StreamType.HLS || path.endsWith(".m3u8") -> ResolvedStreamType.HLS
            streamInfo.streamType == StreamType.MPEG_TS || path.endsWith(".ts") -> ResolvedStreamType.MPEG_TS_LIVE
            else -> ResolvedStreamType.PROGRESSIVE
        }
    }

    /**
     * Uses currentResolvedStreamType, not the type of the streamInfo passed, so callers must set
     * that field to match first, as buildMediaSourceFor does.
     */
    private fun buildMediaSource(streamInfo: StreamInfo, subtitles: List<MediaItem.SubtitleConfiguration> = emptyList()): MediaSource {
        // The compatibility mode asks a film or episode's server for plain, unkept HTTP/1.1 connections.
        val compatibility = vodHttpProtocolMode == VodHttpProtocolMode.COMPATIBILITY &&
            resolveStreamType(streamInfo) == ResolvedStreamType.PROGRESSIVE
        // In compatibility mode cross-protocol redirects are refused and Connection: close is
        // added, replacing any Connection header the stream itself supplies.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(!compatibility)
            .setDefaultRequestProperties(if (compatibility) streamInfo.headers + ("Connection" to "close") else streamInfo.headers)
            .apply { streamInfo.userAgent?.let(::setUserAgent) }
        // Recordings play from their files; everything else comes over HTTP.
        val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)
        // The URL doubles as media id, matching how lastMediaId and the preload key identify a
        // stream.
        val mediaItem = MediaItem.Builder().setUri(streamInfo.url).setMediaId(streamInfo.url).setSubtitleConfigurations(subtitles).build()
        val source = when (currentResolvedStreamType) {
            ResolvedStreamType.HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
            else -> {
                val extractors = DefaultExtractorsFactory()
                // Live MPEG-TS under the single-PMT policy reads only the first program and
                // accepts keyframes that are not IDR frames.
                if (currentResolvedStreamType == ResolvedStreamType.MPEG_TS_LIVE &&
                    DIRECT_LIVE_MPEG_TS_POLICY.extractorMode == LiveMpegTsPolicy.ExtractorMode.SINGLE_PMT
                ) {
                    extractors.setTsExtractorMode(TsExtractor.MODE_SINGLE_PMT)
                    extractors.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES)
                }
                ProgressiveMediaSource.Factory(dataSourceFactory, extractors).createMediaSource(mediaItem)
            }
        }
        // Side-loaded subtitles load through the stream's own data source, beside it.
        return if (subtitles.isEmpty()) source else MergingMediaSource(
            source, *subtitles.map { SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(it, C.TIME_UNSET) }.toTypedArray()
        )
    }

    /**
     * Retries only transient categories while attempts remain, with known stream info and media
     * id; anything else becomes a terminal error.
     */
    private fun onPlaybackError(exception: PlaybackException) {
        val category = classifyPlaybackError(exception)
        val streamInfo = currentStreamInfo
        val mediaId = lastMediaId
        if (category.isTransient && streamInfo != null && mediaId != null && retryAttempt < MAX_PLAYBACK_RETRY_ATTEMPTS) {
            val nextAttempt = retryAttempt + 1
            // The delay comes from the attempt number about to be made, e.g. the first failure
            // asks for attempt 1's delay.
            val delayMs = playbackRetryDelayMs(nextAttempt, fastRetry)
            retryAttempt = nextAttempt
            lastRetryCategory = category
            _retryStatus.value = PlayerRetryStatus(
                attempt = nextAttempt,
                maxAttempts = MAX_PLAYBACK_RETRY_ATTEMPTS,
                delayMs = delayMs,
                message = exception.message ?: category.name
            )
            // Snapshot taken now so the job acts on the state at failure time even if fields
            // change before it runs.
            val generation = retryGeneration
            val started = playbackStartedForCurrentMedia
            // A resume position is kept only for progressive media that already played; live and
            // HLS retries get null and restart from the default position.
            val position = exoPlayer?.currentPosition?.takeIf { started && currentResolvedStreamType == ResolvedStreamType.PROGRESSIVE }
            retryJob = scope.launch {
                retryAfterPlaybackError(delayMs, generation, mediaId, nextAttempt, category, streamInfo, started, position)
            }
            return
        }
        // Terminal path: retry status clears and the state is forced to ERROR regardless of what
        // the listener reported.
        _retryStatus.value = PlayerRetryStatus()
        _playbackState.value = PlaybackState.ERROR
        _error.value = PlayerError(
            // The cause tells what failed behind the engine's generic "Source error".
            message = listOfNotNull(exception.message ?: exception.errorCodeName, exception.cause?.message).joinToString(": "),
            category = category,
            httpStatusCode = httpStatusCodeOf(exception),
            recoverable = category.isTransient
        )
    }

    /**
     * Idempotent while the loop runs; stop and release cancel it and the next prepare restarts it.
     */
    private fun startPositionUpdates() {
        // Checking isActive prevents a second polling loop when prepare is called repeatedly.
        if (positionJob?.isActive == true) return
        positionJob = scope.launch {
            while (isActive) {
                updatePosition()
                liveTimeshiftManager.refresh()
                delay(POSITION_UPDATE_INTERVAL_MS)
            }
        }
    }

    private fun updatePosition() {
        val player = exoPlayer ?: return
        // Negative positions are reported as 0.
        _currentPosition.value = player.currentPosition.coerceAtLeast(0L)
        // An unknown duration, such as for live streams, is reported as 0.
        _duration.value = player.duration.takeIf { it != C.TIME_UNSET } ?: 0L
        _playerStats.value = _playerStats.value.copy(bufferedDurationMs = player.totalBufferedDuration)
    }

    internal fun syncTimeshiftState() {
        liveTimeshiftManager.refresh()
    }

    /**
     * Track ids are "groupIndex:trackIndex", with groupIndex counted over all groups rather than
     * those of this type. Labels fall back from label to language to height, e.g. 1080 gives
     * "1080p", and finally to a 1-based index.
     */
    private fun tracksOf(tracks: Tracks, type: Int): List<PlayerTrack> =
        tracks.groups.withIndex().filter { it.value.type == type }.flatMap { (groupIndex, group) ->
            (0 until group.length).map { trackIndex ->
                val format = group.getTrackFormat(trackIndex)
                PlayerTrack(
                    id = "$groupIndex:$trackIndex",
                    label = format.label ?: format.language ?: if (format.height > 0) "${format.height}p" else "${trackIndex + 1}",
                    language = format.language,
                    isSelected = group.isTrackSelected(trackIndex)
                )
            }
        }

    /**
     * The type is first re-enabled, so choosing any subtitle track undoes an earlier "off". The id
     * must be one made by tracksOf for the current tracks; a group index no longer present leaves
     * selection unchanged.
     */
    private fun selectTrack(type: Int, trackId: String?) {
        val player = exoPlayer ?: return
        val builder = player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(type, false)
        // For text, null means subtitles off; for video and audio, null behaves like auto.
        if (trackId == null && type == C.TRACK_TYPE_TEXT) {
            builder.setTrackTypeDisabled(type, true)
        } else if (trackId == null || trackId == PLAYER_TRACK_AUTO_ID) {
            builder.clearOverridesOfType(type)
        } else {
            // E.g. "2:1" selects track 1 of group 2.
            val (groupIndex, trackIndex) = trackId.split(':').map { it.toInt() }
            val group = player.currentTracks.groups.getOrNull(groupIndex) ?: return
            builder.setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, trackIndex))
        }
        player.trackSelectionParameters = builder.build()
    }

    override fun play() {
        exoPlayer?.play()
    }

    override fun pause() {
        exoPlayer?.pause()
    }

    /**
     * Keeps the player and its settings; only a new prepare restarts loading and polling.
     */
    override fun stop() {
        retryJob?.cancel()
        exoPlayer?.stop()
        positionJob?.cancel()
    }

    /**
     * The media session is released first so remotes no longer call into a player being released.
     */
    override fun release() {
        setMediaSessionEnabled(false)
        retryJob?.cancel()
        positionJob?.cancel()
        liveTimeshiftManager.stopSession()
        exoPlayer?.removeListener(listener)
        exoPlayer?.release()
        exoPlayer = null
        _isPlaying.value = false
        _playbackState.value = PlaybackState.IDLE
    }

    /**
     * The session starts before any prepare; an already loaded player for the same URL is kept
     * playing.
     */
    override fun startLiveTimeshift(streamInfo: StreamInfo, channelKey: String, config: TimeshiftConfig) {
        liveTimeshiftManager.startSession(channelKey, config)
        if (lastMediaId != streamInfo.url || exoPlayer == null) prepare(streamInfo)
    }

    override fun pauseTimeshift() {
        exoPlayer?.pause()
        liveTimeshiftManager.pause()
    }

    /**
     * When the manager cannot resume within its window, playback jumps to the live edge instead.
     */
    override fun resumeTimeshift() {
        if (liveTimeshiftManager.resume()) {
            exoPlayer?.play()
        } else {
            seekToLiveEdge()
        }
    }

    override fun stopLiveTimeshift() {
        liveTimeshiftManager.stopSession()
    }

    /**
     * Negative targets clamp to 0, e.g. seekBackward(5000) at 3000 ms seeks to 0.
     */
    override fun seekTo(positionMs: Long) {
        exoPlayer?.seekTo(positionMs.coerceAtLeast(0L))
        updatePosition()
    }

    override fun seekForward(ms: Long) {
        exoPlayer?.let { seekTo(it.currentPosition + ms) }
    }

    override fun seekBackward(ms: Long) {
        exoPlayer?.let { seekTo(it.currentPosition - ms) }
    }

    /**
     * HLS, or a call with no stream info, seeks to the player's default live position.
     */
    override fun seekToLiveEdge() {
        val streamInfo = currentStreamInfo
        if (currentResolvedStreamType == ResolvedStreamType.HLS || streamInfo == null) {
            exoPlayer?.seekToDefaultPosition()
        } else {
            // A direct live MPEG-TS stream has no seekable window; the live edge is a fresh source.
            prepareInternal(streamInfo, recoveredFromPlaybackError = false, startPositionMs = null, autoRetry = true)
        }
        // Playback resumes in both branches before the manager is told it is at the live edge.
        exoPlayer?.play()
        liveTimeshiftManager.onLiveEdge()
    }

    /**
     * The stored speed is reapplied to any player built later.
     */
    override fun setPlaybackSpeed(speed: Float) {
        exoPlayer?.playbackParameters = PlaybackParameters(speed)
        _playbackSpeed.value = speed
    }

    /**
     * Not stored: a player built later starts at full volume or muted volume, and setMuted
     * overwrites this level with 0 or 1.
     */
    override fun setVolume(volume: Float) {
        exoPlayer?.volume = volume
    }

    override fun setMuted(muted: Boolean) {
        _isMuted.value = muted
        exoPlayer?.volume = if (muted) 0f else 1f
    }

    override fun toggleMute() = setMuted(!_isMuted.value)

    /**
     * Takes effect with the next player built.
     */
    override fun setPlaybackBufferMode(mode: PlaybackBufferMode) {
        bufferMode = mode
    }

    override fun setPreferredAudioLanguage(languageTag: String?) {
        preferredAudioLanguage = languageTag
        exoPlayer?.let(::applyTrackPreferences)
    }

    /**
     * Clamped to AUDIO_VIDEO_OFFSET_MIN_MS..AUDIO_VIDEO_OFFSET_MAX_MS before it is published and
     * converted to microseconds.
     */
    override fun setAudioVideoOffsetMs(offsetMs: Int) {
        val clamped = offsetMs.coerceIn(AUDIO_VIDEO_OFFSET_MIN_MS, AUDIO_VIDEO_OFFSET_MAX_MS)
        _audioVideoOffsetMs.value = clamped
        audioVideoOffsetUs.set(clamped * 1000L)
    }

    /**
     * Read only in buildPlayer, so an existing player keeps its current sink.
     */
    override fun setAudioVideoSyncEnabled(enabled: Boolean) {
        _audioVideoSyncEnabled.value = enabled
    }

    override fun selectVideoTrack(trackId: String?) = selectTrack(C.TRACK_TYPE_VIDEO, trackId)

    override fun selectAudioTrack(trackId: String?) = selectTrack(C.TRACK_TYPE_AUDIO, trackId)

    override fun selectSubtitleTrack(trackId: String?) = selectTrack(C.TRACK_TYPE_TEXT, trackId)

    /**
     * Rebuilds the current source with every subtitle already on the media item plus the new one,
     * and restarts it at the current position; nothing happens without a player, a media item or
     * stream info.
     */
    override fun addExternalSubtitle(subtitleUri: Uri, language: String) {
        val player = exoPlayer ?: return
        val item = player.currentMediaItem ?: return
        val streamInfo = currentStreamInfo ?: return
        val subtitle = MediaItem.SubtitleConfiguration.Builder(subtitleUri)
            .setLanguage(language)
            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
            .build()
        val position = player.currentPosition
        player.setMediaSource(buildMediaSource(streamInfo, item.localConfiguration?.subtitleConfigurations.orEmpty() + subtitle), position)
        player.prepare()
    }

    override fun setSubtitleStyle(style: PlayerSubtitleStyle) {
        _subtitleStyle.value = style
    }

    /**
     * Any mode other than TEXTURE_VIEW maps to SURFACE_VIEW.
     */
    override fun setSurfaceMode(mode: PlayerSurfaceMode) {
        _renderSurfaceType.value = when (mode) {
            PlayerSurfaceMode.TEXTURE_VIEW -> PlayerRenderSurfaceType.TEXTURE_VIEW
            else -> PlayerRenderSurfaceType.SURFACE_VIEW
        }
    }

    override fun setScrubbingMode(enabled: Boolean) {
        exoPlayer?.setScrubbingModeEnabled(enabled)
    }

    /** Builds the next stream's source ahead, so a zap to it starts from it. */
    override fun preload(streamInfo: StreamInfo?) {
        // Null clears any source built ahead.
        preloaded = streamInfo?.let { it.url to buildMediaSourceFor(it) }
    }

    /**
     * Builds with the given stream's type, then restores the current type so the playing stream's
     * state is unchanged.
     */
    private fun buildMediaSourceFor(streamInfo: StreamInfo): MediaSource {
        val current = currentResolvedStreamType
        currentResolvedStreamType = resolveStreamType(streamInfo)
        return buildMediaSource(streamInfo).also { currentResolvedStreamType = current }
    }

    /** Takes effect with the next player built (the renderers are fixed once built). */
    override fun setDecoderModes(audioMode: DecoderMode, videoMode: DecoderMode) {
        audioDecoderMode = audioMode
        videoDecoderMode = videoMode
    }

    /** The renderers factory's extension mode for a decoder mode: software prefers extensions. */
    internal fun toMedia3ExtensionRendererMode(mode: DecoderMode): Int = when (mode) {
        DecoderMode.SOFTWARE -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
        DecoderMode.HARDWARE -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
        DecoderMode.AUTO, DecoderMode.COMPATIBILITY -> DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
    }

    /** The system's media session: remotes, the launcher and assistants play, pause and seek through it. */
    override fun setMediaSessionEnabled(enabled: Boolean) {
        if (!enabled) {
            mediaSession?.release()
            mediaSession = null
            return
        }
        if (mediaSession != null) return
        // Each callback routes into the engine's own controls, so remote commands take the same
        // path as in-app ones.
        mediaSession = MediaSession(context, MEDIA_SESSION_TAG).apply {
            setCallback(object : MediaSession.Callback() {
                override fun onPlay() = play()
                override fun onPause() = pause()
                override fun onStop() = stop()
                override fun onSeekTo(pos: Long) = seekTo(pos)
                override fun onFastForward() = seekForward()
                override fun onRewind() = seekBackward()
            })
            isActive = true
        }
        updateMediaSessionState()
    }

    /**
     * Called when playing starts or stops and when the session is enabled; it reports only PLAYING
     * or PAUSED, with the position at that moment.
     */
    private fun updateMediaSessionState() {
        val session = mediaSession ?: return
        val state = if (_isPlaying.value) android.media.session.PlaybackState.STATE_PLAYING else android.media.session.PlaybackState.STATE_PAUSED
        session.setPlaybackState(
            android.media.session.PlaybackState.Builder()
                .setActions(
                    android.media.session.PlaybackState.ACTION_PLAY or android.media.session.PlaybackState.ACTION_PAUSE or
                        android.media.session.PlaybackState.ACTION_PLAY_PAUSE or android.media.session.PlaybackState.ACTION_SEEK_TO or
                        android.media.session.PlaybackState.ACTION_STOP
                )
                .setState(state, exoPlayer?.currentPosition ?: 0L, _playbackSpeed.value)
                .build()
        )
    }

    /** Takes effect with the next source prepared. */
    override fun setVodHttpProtocolMode(mode: VodHttpProtocolMode) {
        vodHttpProtocolMode = mode
    }

    override fun clearLearnedPlaybackCompatibility() = refreshKnownBadCompatibilityRecords(retryGeneration, emptyList())

    /** Text shown in place of the stream's subtitles (live translation); null gives them back. */
    override fun setInjectedSubtitleText(text: String?) {
        injectedSubtitleText = text
        _subtitleText.value = text ?: cueText
    }

    override fun setAudioOutputPreference(preference: AudioOutputPreference) {
        audioOutputPreference = preference
        exoPlayer?.let(::applyAudioOutputPreference)
    }

    /** Passthrough of compressed audio to the receiver: offloaded playback where preferred, never where disabled. */
    private fun applyAudioOutputPreference(player: ExoPlayer) {
        val mode = when (audioOutputPreference) {
            AudioOutputPreference.PREFER_PASSTHROUGH -> TrackSelectionParameters.AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_ENABLED
            AudioOutputPreference.AUTO, AudioOutputPreference.DISABLE_PASSTHROUGH -> TrackSelectionParameters.AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_DISABLED
        }
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setAudioOffloadPreferences(TrackSelectionParameters.AudioOffloadPreferences.Builder().setAudioOffloadMode(mode).build())
            .build()
    }

    override fun setVodTrackPreferences(preferences: VodTrackPreferences?) {
        vodTrackPreferences = preferences
    }

    /** Without the memory, decoders and surfaces learned as failing are forgotten. */
    override fun setCompatibilityMemoryEnabled(enabled: Boolean) {
        // Enabling does nothing; it only stops the clearing.
        if (!enabled) clearLearnedPlaybackCompatibility()
    }

    override fun setLiveAudioTap(tap: LiveAudioTap?) {
        liveAudioTap = tap
    }

    override fun setNetworkQualityPreferences(wifiMaxHeight: Int?, ethernetMaxHeight: Int?) {
        networkMaxVideoHeights = wifiMaxHeight to ethernetMaxHeight
        exoPlayer?.let(::applyTrackPreferences)
    }

    /** The preferred audio language and the maximum video height of the network in use (Ethernet's, else Wi-Fi's). */
    private fun applyTrackPreferences(player: ExoPlayer) {
        // Any active network other than Ethernet, or no network information at all, uses the Wi-Fi
        // cap.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val onEthernet = connectivity?.getNetworkCapabilities(connectivity.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
        // A missing cap becomes Int.MAX_VALUE, so no limit is set; e.g. on Ethernet with caps
        // (720, null) there is no cap.
        val maxHeight = (if (onEthernet) networkMaxVideoHeights.second else networkMaxVideoHeights.first) ?: Int.MAX_VALUE
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setPreferredAudioLanguage(preferredAudioLanguage)
            .setMaxVideoSize(Int.MAX_VALUE, maxHeight)
            .build()
    }

    /**
     * Swaps in a new URL for the same content without a retry: retry state resets and the current
     * position carries over; with no player the stream starts from the default position.
     */
    override fun renewStreamUrl(streamInfo: StreamInfo) {
        val position = exoPlayer?.currentPosition
        prepareInternal(streamInfo, recoveredFromPlaybackError = true, startPositionMs = position, autoRetry = false)
    }

    override fun setFastRetryOnTransientFailures(enabled: Boolean) {
        fastRetry = enabled
    }

    /**
     * Detaches the video output but keeps boundRenderView, so a player built later still attaches
     * to it.
     */
    override fun clearRenderBinding() {
        exoPlayer?.clearVideoSurface()
    }

    /**
     * AUTO takes the type chosen by setSurfaceMode.
     */
    override fun createRenderView(
        context: Context,
        resizeMode: PlayerSurfaceResizeMode,
        surfaceType: PlayerRenderSurfaceType
    ): View {
        val type = if (surfaceType == PlayerRenderSurfaceType.AUTO) _renderSurfaceType.value else surfaceType
        return if (type == PlayerRenderSurfaceType.TEXTURE_VIEW) TextureView(context) else SurfaceView(context)
    }

    /**
     * Remembered even without a player, so the next buildPlayer attaches it.
     */
    override fun bindRenderView(renderView: View, resizeMode: PlayerSurfaceResizeMode) {
        boundRenderView = renderView
        exoPlayer?.let { attachRenderView(it, renderView) }
    }

    private fun attachRenderView(player: ExoPlayer, renderView: View) {
        when (renderView) {
            is SurfaceView -> player.setVideoSurfaceView(renderView)
            is TextureView -> player.setVideoTextureView(renderView)
        }
    }

    /**
     * The remembered view is forgotten only if it is this same instance.
     */
    override fun releaseRenderView(renderView: View) {
        if (boundRenderView === renderView) boundRenderView = null
        val player = exoPlayer ?: return
        when (renderView) {
            is SurfaceView -> player.clearVideoSurfaceView(renderView)
            is TextureView -> player.clearVideoTextureView(renderView)
        }
    }

    /** Releases the player and stops the engine's own coroutines for good. */
    fun dispose() {
        release()
        // After this, launches from startPositionUpdates or onPlaybackError produce jobs that
        // never run.
        scope.cancel()
    }

    private companion object {
        const val MEDIA_SESSION_TAG = "BririRoPlayer"
        /**
         * Period of the poll loop for position, buffer and timeshift state.
         */
        const val POSITION_UPDATE_INTERVAL_MS = 500L
    }
}
