/*
 * Prepares playback for one request as an extension of PlayerViewModel, writing its current URL,
 * content id, resolution state and resume prompt. After every suspending step it rechecks
 * isActivePlaybackSession against requestVersion and returns at once if a newer request has
 * replaced this one, so a stale call never touches shared state. An adopted fullscreen handoff
 * ends the work early; otherwise the episode context, stream resolution, player preparation and
 * history lookup run in that order.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.ProviderType
import com.bririro.domain.playback.isPlaybackComplete
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Core stream preparation logic of PlayerViewModel's prepare step. Handles:
 * - Fullscreen handoff adoption from the preview coordinator
 * - Series episode context loading
 * - Playback stream resolution
 * - Player preparation
 * - Resume prompt from playback history
 *
 * [scope] is the scope in which the background episode context load is launched.
 */
internal suspend fun PlayerViewModel.prepareStream(
    scope: CoroutineScope,
    contentSwitchFlush: Job?,
    requestVersion: Long,
    internalChannelId: Long,
    providerId: Long,
    streamUrl: String,
    seasonNumber: Int?,
    episodeNumber: Int?,
    showResumePrompt: Boolean
) {
    // Waits for the previous content switch's flush job, when one is given, before any session
    // check or state read.
    contentSwitchFlush?.join()

    if (!isActivePlaybackSession(requestVersion)) {
        return
    }
    // A successful adoption reuses the preview's resolved stream, so everything below is skipped;
    // onHandoffResolved stores that stream and marks its probe key as passed, and onHandoffReady
    // starts token renewal and timeshift and records the playback.
    if (playerPreviewCoordinator.tryAdoptFullscreenHandoff(
            channelId = internalChannelId,
            providerId = providerId,
            contentType = currentContentType,
            audioOffsetMs = _audioVideoOffsetUiState.value.effectiveOffsetMs,
            isRequestCurrent = { isActivePlaybackSession(requestVersion) },
            onHandoffResolved = { resolved ->
                currentResolvedPlaybackUrl = resolved.url
                currentResolvedStreamInfo = resolved
                readySideEffectsRequestVersion = requestVersion
                probePassedPlaybackKeys += resolvePlaybackProbeCacheKey(
                    requestedUrl = currentStreamUrl,
                    resolvedUrl = resolved.url
                )
            },
            onHandoffReady = { resolved ->
                startTokenRenewalMonitoring(resolved.expirationTime)
                maybeStartLiveTimeshift(resolved)
                // The adopted preview's channel counts as watched, as a prepared one does.
                recordLivePlayback()
            }
        )
    ) {
        return
    }
    var effectiveStreamUrl = streamUrl
    var effectiveContentId = internalChannelId
    // Episode context is loaded only for series episodes with a positive provider id and a known
    // series id.
    if (
        currentContentType == ContentType.SERIES_EPISODE &&
        providerId > 0L &&
        currentSeriesId != null
    ) {
        val providerType = playerProviderCoordinator.getProvider(providerId)?.type
        // Stalker portal providers and internal stream URLs need the episode resolved before
        // playback, so that load is awaited; otherwise it is launched on scope and its result is
        // not used here.
        val needsFreshEpisodeResolution =
            providerType == ProviderType.STALKER_PORTAL ||
                playerContentResolver.isInternalStreamUrl(streamUrl)
        if (needsFreshEpisodeResolution) {
            val resolvedCurrentEpisode = loadSeriesEpisodeContext(
                requestVersion = requestVersion,
                providerId = providerId,
                seriesId = currentSeriesId ?: -1L,
                episodeId = currentStableEpisodeId?.takeIf { it > 0L } ?: internalChannelId,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber
            )
            // Until currentStreamUrl is reassigned below, session checks pass the requested
            // streamUrl; after that they pass effectiveStreamUrl.
            if (!isActivePlaybackSession(requestVersion, streamUrl)) {
                return
            }
            // A blank or missing resolved URL keeps the requested URL, and a non-positive resolved
            // id keeps internalChannelId.
            resolvedCurrentEpisode?.streamUrl?.takeIf { it.isNotBlank() }?.let {
                effectiveStreamUrl = it
            }
            if (resolvedCurrentEpisode?.id?.takeIf { it > 0L } != null) {
                effectiveContentId = resolvedCurrentEpisode.id
            }
        } else {
            scope.launch {
                loadSeriesEpisodeContext(
                    requestVersion = requestVersion,
                    providerId = providerId,
                    seriesId = currentSeriesId ?: -1L,
                    episodeId = currentStableEpisodeId?.takeIf { it > 0L } ?: internalChannelId,
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber
                )
            }
        }
    }

    val resolution = resolvePlaybackStreamResolution(
        effectiveStreamUrl,
        effectiveContentId,
        providerId,
        currentContentType
    )
    if (!isActivePlaybackSession(requestVersion, streamUrl)) {
        return
    }
    val streamInfo = resolution.streamInfo
    if (streamInfo == null) {
        if (!isActivePlaybackSession(requestVersion, streamUrl)) {
            return
        }
        // lastFailureReason changes only when a message exists; the UI falls back to a generic
        // text.
        resolution.failureMessage?.let { lastFailureReason = it }
        _playbackResolutionUiState.value = PlaybackResolutionUiState.Failure(
            resolution.failureMessage ?: "No playable stream URL was available."
        )
        return
    }
    // Current URL and content id are committed only once a playable stream exists, so a failed
    // resolution leaves the previous values.
    _playbackResolutionUiState.value = PlaybackResolutionUiState.Idle
    currentStreamUrl = effectiveStreamUrl
    currentContentId = effectiveContentId

    if (!isActivePlaybackSession(requestVersion, effectiveStreamUrl)) {
        return
    }

    // A false result from preparePlayer ends the call, and no resume prompt is shown.
    if (!preparePlayer(streamInfo, requestVersion)) {
        return
    }
    // Live content and an unknown content or provider id of -1 never get a resume prompt.
    if (!showResumePrompt || currentContentType == ContentType.LIVE || currentContentId == -1L || currentProviderId == -1L) {
        return
    }

    val history = playbackHistoryCoordinator.getPlaybackHistory(
        contentId = currentContentId,
        contentType = currentContentType,
        providerId = currentProviderId,
        seriesId = currentSeriesId,
        seasonNumber = currentSeasonNumber,
        episodeNumber = currentEpisodeNumber
    )
    if (!isActivePlaybackSession(requestVersion, effectiveStreamUrl)) {
        return
    }
    // A saved position of 3000 ms is below the 5000 ms threshold and prompts nothing; 120000 ms in
    // an unfinished item pauses playback and shows the prompt.
    if (history != null &&
        history.resumePositionMs > 5000L &&
        !isPlaybackComplete(history.resumePositionMs, history.totalDurationMs)
    ) {
        playerEngine.pause()
        _resumePrompt.value = ResumePromptState(
            show = true,
            positionMs = history.resumePositionMs,
            title = currentTitle
        )
    }
}
