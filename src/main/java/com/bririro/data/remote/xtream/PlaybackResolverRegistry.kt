/*
 * Turns a provider's source URL into a playable stream URL by asking the provider's capabilities
 * for playback resolution. The provider-level capability is checked first and then its playback
 * capability. Any outcome other than Available, at either level, goes to one shared fallback path.
 * For Stalker sources, errors and unavailable capabilities surface as
 * StalkerPlaybackResolutionException. Other sources degrade to the raw source URL or to null.
 */
package com.bririro.data.remote.xtream

import com.bririro.data.provider.ProviderCapabilityResolver
import com.bririro.data.remote.stalker.StalkerPlaybackResolutionException
import com.bririro.data.remote.stalker.StalkerUrlFactory
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result
import com.bririro.domain.provider.CapabilityResolution
import com.bririro.domain.provider.PlaybackRequest
import com.bririro.domain.provider.ProviderContentReference
import com.bririro.domain.provider.ResolvedPlayback

internal class PlaybackResolverRegistry(
    private val providerCapabilities: ProviderCapabilityResolver
) {
    /**
     * Returns null when no URL can be produced for a non-Stalker source, and throws instead for a
     * Stalker source. A Loading result yields null in both cases.
     */
    suspend fun resolve(
        sourceUrl: String,
        providerId: Long,
        streamId: Long?,
        contentType: ContentType,
        containerExtension: String?,
        preferStableUrl: Boolean,
        isStalkerSource: Boolean
    ): ResolvedStreamUrl? {
        // Restricted, ConfigurationError and Unsupported at the provider level return early with
        // their reason, so playback() is only queried on an Available provider.
        val capabilityResolution = providerCapabilities.resolve(providerId)
        val playbackCapability = when (capabilityResolution) {
            is CapabilityResolution.Available -> capabilityResolution.capability.playback()
            is CapabilityResolution.Restricted -> return unavailable(
                url = sourceUrl,
                reason = capabilityResolution.reason,
                isStalkerSource = isStalkerSource
            )
            is CapabilityResolution.ConfigurationError -> return unavailable(
                url = sourceUrl,
                reason = capabilityResolution.reason,
                isStalkerSource = isStalkerSource
            )
            is CapabilityResolution.Unsupported -> return unavailable(
                url = sourceUrl,
                reason = capabilityResolution.reason,
                isStalkerSource = isStalkerSource
            )
        }
        // playback() yields its own CapabilityResolution, so the same four outcomes are handled
        // again. On Available, streamId is sent as the live stream id and the success payload is
        // copied field by field. Its expirationTime is taken from the payload or, when that is
        // null, parsed from the resolved URL.
        return when (playbackCapability) {
            is CapabilityResolution.Available -> when (val result = playbackCapability.capability.resolve(
                PlaybackRequest(
                    source = sourceUrl,
                    reference = ProviderContentReference(providerId = providerId, liveStreamId = streamId),
                    contentType = contentType,
                    containerExtension = containerExtension,
                    preferStableUrl = preferStableUrl
                )
            )) {
                is Result.Success -> ResolvedStreamUrl(
                    url = result.data.url,
                    expirationTime = result.data.expirationTime ?: extractStreamExpirationTime(result.data.url),
                    containerExtension = result.data.containerExtension,
                    headers = result.data.headers,
                    userAgent = result.data.userAgent,
                    playbackTransportPolicy = result.data.playbackTransportPolicy,
                    allowInvalidSsl = result.data.allowInvalidSsl,
                    proxyHost = result.data.proxyHost,
                    proxyPort = result.data.proxyPort,
                    observations = result.data.observations
                )
                is Result.Error -> {
                    // Stalker errors are rethrown with the result's message, keeping its exception
                    // as the cause.
                    if (isStalkerSource) {
                        throw StalkerPlaybackResolutionException(
                            message = result.message,
                            cause = result.exception
                        )
                    }
                    // Non-Stalker errors end here: the caller receives null, not the source-URL
                    // fallback that unavailable() can give.
                    null
                }
                is Result.Loading -> null
            }
            is CapabilityResolution.Restricted -> unavailable(
                url = sourceUrl,
                reason = playbackCapability.reason,
                isStalkerSource = isStalkerSource
            )
            is CapabilityResolution.ConfigurationError -> unavailable(
                url = sourceUrl,
                reason = playbackCapability.reason,
                isStalkerSource = isStalkerSource
            )
            is CapabilityResolution.Unsupported -> unavailable(
                url = sourceUrl,
                reason = playbackCapability.reason,
                isStalkerSource = isStalkerSource
            )
        }
    }

    /**
     * Shared outcome for every capability that is not Available. Stalker sources throw with the
     * reason, and other sources may fall back to the unchanged source URL.
     */
    private fun unavailable(
        url: String,
        reason: String,
        isStalkerSource: Boolean
    ): ResolvedStreamUrl? {
        if (isStalkerSource) {
            throw StalkerPlaybackResolutionException(reason)
        }
        // The source URL is returned only if it is not blank and neither XtreamUrlFactory nor
        // StalkerUrlFactory classes it as internal, so a blank URL gives null. An accepted URL
        // gives a ResolvedStreamUrl with only url and a parsed expirationTime passed, and all
        // other fields take their defaults.
        return url
            .takeIf { it.isNotBlank() }
            ?.takeUnless { XtreamUrlFactory.isInternalStreamUrl(it) || StalkerUrlFactory.isInternalStreamUrl(it) }
            ?.let { fallbackUrl ->
                ResolvedStreamUrl(
                    url = fallbackUrl,
                    expirationTime = extractStreamExpirationTime(fallbackUrl)
                )
            }
    }

}
