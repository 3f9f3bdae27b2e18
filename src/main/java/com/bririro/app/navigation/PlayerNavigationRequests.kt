/*
 * Builds PlayerNavigationRequest values in one place: playerNavigationRequest gives every optional
 * field a default, and toLivePlayerRequest fills one from a Channel for live playback. The intent
 * parser builds its player requests through playerNavigationRequest, and the startup resolver
 * through toLivePlayerRequest. A new request field therefore needs adding here once, with a
 * default, rather than at each caller.
 */
package com.bririro.app.navigation

import com.bririro.core.navigation.AppDestination
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.domain.model.Channel

/**
 * Passes each argument through unchanged; the defaults let callers name only what they know, so a
 * plain live request needs just streamUrl, title, channelId, providerId and contentType.
 */
internal fun playerNavigationRequest(
    streamUrl: String,
    title: String,
    channelId: Long,
    providerId: Long,
    contentType: String,
    epgChannelId: String? = null,
    categoryId: Long? = null,
    isVirtual: Boolean = false,
    combinedProfileId: Long? = null,
    combinedSourceFilterProviderId: Long? = null,
    startTime: Long? = null,
    endTime: Long? = null,
    epgProgramTitle: String? = null,
    returnRoute: AppDestination? = null
): PlayerNavigationRequest = PlayerNavigationRequest(
    streamUrl = streamUrl,
    title = title,
    channelId = channelId,
    providerId = providerId,
    contentType = contentType,
    epgChannelId = epgChannelId,
    categoryId = categoryId,
    isVirtual = isVirtual,
    combinedProfileId = combinedProfileId,
    combinedSourceFilterProviderId = combinedSourceFilterProviderId,
    startTime = startTime,
    endTime = endTime,
    epgProgramTitle = epgProgramTitle,
    returnRoute = returnRoute
)

/**
 * Live playback of the channel, without archive bounds. A null providerId falls back to the
 * channel's own provider.
 */
internal fun Channel.toLivePlayerRequest(
    categoryId: Long?,
    providerId: Long?,
    isVirtual: Boolean,
    combinedProfileId: Long? = null,
    combinedSourceFilterProviderId: Long? = null,
    returnRoute: AppDestination? = null
): PlayerNavigationRequest = playerNavigationRequest(
    streamUrl = streamUrl,
    title = name,
    channelId = id,
    providerId = providerId ?: this.providerId,
    contentType = "LIVE",
    epgChannelId = epgChannelId,
    categoryId = categoryId,
    isVirtual = isVirtual,
    combinedProfileId = combinedProfileId,
    combinedSourceFilterProviderId = combinedSourceFilterProviderId,
    returnRoute = returnRoute
)
