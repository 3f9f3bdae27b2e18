/*
 * Turns live-feature playback requests into app player navigation requests. Channel requests
 * always map, through the live player request builder. Archive requests map only when the program
 * can be played from the archive at the given time, and otherwise give null. Both decode the
 * optional encoded return route.
 */
package com.bririro.app.live

import com.bririro.app.navigation.AppRouteCodec
import com.bririro.app.navigation.toLivePlayerRequest
import com.bririro.app.navigation.playerNavigationRequest
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.domain.playback.isArchivePlayable
import com.bririro.feature.live.api.LiveArchivePlaybackRequest
import com.bririro.feature.live.api.LiveChannelPlaybackRequest

fun LiveChannelPlaybackRequest.toAppPlayerNavigationRequest(): PlayerNavigationRequest =
    channel.toLivePlayerRequest(
        categoryId = categoryId,
        providerId = providerId,
        isVirtual = isVirtual,
        combinedProfileId = combinedProfileId,
        combinedSourceFilterProviderId = combinedSourceFilterProviderId,
        returnRoute = returnRoute?.let(AppRouteCodec::decode),
    )

/**
 * The now parameter defaults to the current wall-clock time in milliseconds, and passing it
 * explicitly fixes the time used for the playability check.
 */
fun LiveArchivePlaybackRequest.toAppArchivePlayerNavigationRequest(
    now: Long = System.currentTimeMillis(),
): PlayerNavigationRequest? {
    if (!channel.isArchivePlayable(program, now)) {
        return null
    }
    // The program's start and end times are passed along, and the EPG title joins the two names,
    // so channel "News" and program "Late Edition" give "News: Late Edition".
    return playerNavigationRequest(
        streamUrl = channel.streamUrl,
        title = channel.name,
        epgChannelId = channel.epgChannelId,
        channelId = channel.id,
        categoryId = categoryId,
        providerId = channel.providerId,
        isVirtual = isVirtual,
        combinedProfileId = combinedProfileId,
        contentType = "LIVE",
        startTime = program.startTime,
        endTime = program.endTime,
        epgProgramTitle = "${channel.name}: ${program.title}",
        returnRoute = returnRoute?.let(AppRouteCodec::decode),
    )
}
