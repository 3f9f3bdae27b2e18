/*
 * Defines the contract for a playback engine: callers drive it through commands such as prepare,
 * play, seek, track selection and setting changes. They observe the results through StateFlow and
 * Flow properties rather than through return values. Render views are created, bound and released
 * through three separate members. Several members have default bodies, so an implementation only
 * overrides what it supports; the other defaults either do nothing or delegate to another member.
 */
package com.bririro.player

import android.content.Context
import android.net.Uri
import android.view.View
import com.bririro.domain.model.AudioOutputPreference
import com.bririro.domain.model.DecoderMode
import com.bririro.domain.model.PlaybackBufferMode
import com.bririro.domain.model.PlayerSurfaceMode
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.model.VideoFormat
import com.bririro.domain.model.VodHttpProtocolMode
import com.bririro.domain.settings.VodTrackPreferences
import com.bririro.player.timeshift.LiveTimeshiftState
import com.bririro.player.timeshift.TimeshiftConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

const val PLAYER_TRACK_AUTO_ID = "__auto__"

/**
 * Together with the step below, these bounds give 81 offset settings: a 4000 ms span divided by
 * 50, plus one for the endpoint.
 */
const val AUDIO_VIDEO_OFFSET_MIN_MS = -2000

const val AUDIO_VIDEO_OFFSET_MAX_MS = 2000

/**
 * Increment between adjacent audio/video offset settings, in milliseconds.
 */
const val AUDIO_VIDEO_OFFSET_STEP_MS = 50

interface PlayerEngine {
    val playbackState: StateFlow<PlaybackState>
    val videoFormat: StateFlow<VideoFormat>
    val availableVideoTracks: StateFlow<List<PlayerTrack>>
    val availableAudioTracks: StateFlow<List<PlayerTrack>>
    val availableSubtitleTracks: StateFlow<List<PlayerTrack>>
    val renderSurfaceType: StateFlow<PlayerRenderSurfaceType>
    val currentPosition: StateFlow<Long>
    val duration: StateFlow<Long>
    val playbackSpeed: StateFlow<Float>
    val isMuted: StateFlow<Boolean>
    val timeshiftState: StateFlow<LiveTimeshiftState>
    val playerStats: StateFlow<PlayerStats>
    val retryStatus: StateFlow<PlayerRetryStatus>
    /**
     * Unlike the StateFlow members, this is a plain Flow, so the interface promises no current
     * value to read, and a null element is allowed.
     */
    val error: Flow<PlayerError?>
    val audioVideoOffsetMs: StateFlow<Int>
    val audioVideoSyncEnabled: StateFlow<Boolean>
    val chapters: StateFlow<List<PlayerChapter>>
    val mediaTitle: StateFlow<String?>

    fun prepare(streamInfo: StreamInfo)
    fun play()
    fun pause()
    fun stop()
    fun release()
    fun startLiveTimeshift(
        streamInfo: StreamInfo,
        channelKey: String,
        config: TimeshiftConfig
    )
    fun pauseTimeshift()
    fun resumeTimeshift()
    fun stopLiveTimeshift()
    fun seekTo(positionMs: Long)
    /**
     * Both relative seek helpers default to a 10,000 ms (10 s) step when callers pass no amount.
     */
    fun seekForward(ms: Long = 10_000)
    fun seekBackward(ms: Long = 10_000)
    fun seekToLiveEdge()
    fun setPlaybackSpeed(speed: Float)
    fun setVolume(volume: Float)
    fun setMuted(muted: Boolean)
    fun toggleMute()
    fun setPlaybackBufferMode(mode: PlaybackBufferMode)
    fun setPreferredAudioLanguage(languageTag: String?)
    fun setAudioVideoOffsetMs(offsetMs: Int)
    fun setAudioVideoSyncEnabled(enabled: Boolean)
    fun selectVideoTrack(trackId: String?)
    fun selectAudioTrack(trackId: String?)
    fun selectSubtitleTrack(trackId: String?)
    fun addExternalSubtitle(subtitleUri: Uri, language: String)
    fun setSubtitleStyle(style: PlayerSubtitleStyle)
    fun setSurfaceMode(mode: PlayerSurfaceMode)
    /**
     * The default body is empty, so engines without multi-view resolution limits can ignore this
     * call.
     */
    fun setResolutionConstrainedForMultiView(constrained: Boolean) {}
    fun setScrubbingMode(enabled: Boolean)
    fun preload(streamInfo: StreamInfo?)
    /**
     * No-op by default, so engines may ignore preload windows.
     */
    fun preloadWindow(window: PlayerPreloadWindow) {}
    fun setDecoderModes(audioMode: DecoderMode, videoMode: DecoderMode)
    fun setMediaSessionEnabled(enabled: Boolean)
    fun setVodHttpProtocolMode(mode: VodHttpProtocolMode)
    fun clearLearnedPlaybackCompatibility()
    fun setInjectedSubtitleText(text: String?)
    fun setAudioOutputPreference(preference: AudioOutputPreference)
    fun setVodTrackPreferences(preferences: VodTrackPreferences?)
    fun setCompatibilityMemoryEnabled(enabled: Boolean)
    fun setLiveAudioTap(tap: LiveAudioTap?)
    /**
     * Clearing is expressed as setting a null tap, so implementations handle both cases inside
     * setLiveAudioTap.
     */
    fun clearLiveAudioTap() {
        setLiveAudioTap(null)
    }
    fun setNetworkQualityPreferences(wifiMaxHeight: Int?, ethernetMaxHeight: Int?)
    fun renewStreamUrl(streamInfo: StreamInfo)
    fun setFastRetryOnTransientFailures(enabled: Boolean)
    /**
     * Each emission only signals that focus was denied; Unit carries no further data.
     */
    val audioFocusDenied: Flow<Unit>
    /**
     * No-op by default, like resetLiveHandoffGrace below.
     */
    fun setAudioFocusBypassed(bypassed: Boolean) {}
    fun resetLiveHandoffGrace() {}
    fun clearRenderBinding()

    fun createRenderView(
        context: Context,
        resizeMode: PlayerSurfaceResizeMode,
        surfaceType: PlayerRenderSurfaceType = PlayerRenderSurfaceType.AUTO
    ): View
    fun bindRenderView(renderView: View, resizeMode: PlayerSurfaceResizeMode)
    fun releaseRenderView(renderView: View)

    /**
     * The default reuse reset is a full release(); implementations that can keep resources across
     * reuse override this.
     */
    fun resetForReuse() {
        release()
    }

    fun clearPreloadWindow() {
        // Clearing reuses preload with null rather than a separate code path.
        preload(null)
    }

    val isPlaying: StateFlow<Boolean>
}
