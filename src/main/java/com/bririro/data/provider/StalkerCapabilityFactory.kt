/*
 * Builds a Stalker portal provider's capabilities from its snapshot, and fails with a
 * configuration error when the snapshot has no portal settings. Playback parses the request source
 * as an internal stream URL, and anything that does not parse is played as given. A parsed token
 * is resolved through the portal provider the cache holds for this id, configuration and
 * generation. A success carries the resolved URL, the profile's user agent and one observation.
 * Guide and catch-up use that same cached provider, while the live catalog is built by the client
 * factory.
 */
package com.bririro.data.provider

import com.bririro.data.remote.stalker.StalkerCommandVariant
import com.bririro.data.remote.stalker.StalkerUrlFactory
import com.bririro.domain.model.ProviderSnapshot
import com.bririro.domain.model.Result
import com.bririro.domain.model.StalkerConfig
import com.bririro.domain.model.StalkerCookieMode
import com.bririro.domain.model.StalkerPlaybackBackendHint
import com.bririro.domain.provider.CapabilityResolution
import com.bririro.domain.provider.CatchUpSource
import com.bririro.domain.provider.GuideSource
import com.bririro.domain.provider.LiveCatalogSource
import com.bririro.domain.provider.PlaybackCapability
import com.bririro.domain.provider.ProviderCapabilities
import com.bririro.domain.provider.ProviderCapabilityFactory
import com.bririro.domain.provider.ResolvedPlayback
import com.bririro.domain.provider.StalkerPlaybackObservation
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A portal plays its internal stream URLs through its play commands (create_link where the
 * command needs it) in the provider's cached session, and says which way worked.
 */
@Singleton
class StalkerCapabilityFactory @Inject constructor(
    private val clients: TypedProviderClientFactory,
    private val playbackCache: StalkerPlaybackCapabilityCache
) : ProviderCapabilityFactory {
    override fun create(snapshot: ProviderSnapshot): CapabilityResolution<ProviderCapabilities> {
        val config = snapshot.configuration as? StalkerConfig
            ?: return CapabilityResolution.ConfigurationError("The provider has no portal settings.")
        // The id, config and snapshot are captured by every capability below, so all of them stay
        // tied to the snapshot given to create.
        val providerId = snapshot.provider.id
        return CapabilityResolution.Available(object : ProviderCapabilities {
            // The observation records the play mode picked from the token's cmd and content type,
            // with endpoint preference null and cookie and backend modes AUTO. It is tagged with
            // the snapshot's configuration generation.
            override fun playback(): CapabilityResolution<PlaybackCapability> = CapabilityResolution.Available(
                PlaybackCapability { request ->
                    val token = StalkerUrlFactory.parseInternalStreamUrl(request.source)
                        ?: return@PlaybackCapability Result.success(ResolvedPlayback(url = request.source))
                    // Fetched per request and only after parsing, so a source played as given
                    // never reaches the cache. The snapshot's generation is part of the lookup.
                    val provider = playbackCache.providerFor(providerId, config, snapshot.configurationGeneration)
                    // Only a Success becomes a playback, with the user agent read from the
                    // provider's current device profile after resolving. An Error is returned
                    // unchanged. A Loading state is not expected from this call, and is turned
                    // into an error.
                    when (val resolved = provider.resolveStreamUrl(token)) {
                        is Result.Success -> Result.success(
                            ResolvedPlayback(
                                url = resolved.data,
                                containerExtension = request.containerExtension,
                                userAgent = provider.currentDeviceProfile().userAgent,
                                observations = listOf(
                                    StalkerPlaybackObservation(
                                        providerId = providerId,
                                        playbackMode = StalkerCommandVariant.forCommand(token.cmd, token.contentType).playbackMode.name,
                                        endpointPreference = null,
                                        cookieMode = StalkerCookieMode.AUTO,
                                        backendHint = StalkerPlaybackBackendHint.AUTO,
                                        configurationGeneration = snapshot.configurationGeneration
                                    )
                                )
                            )
                        )
                        is Result.Error -> resolved
                        Result.Loading -> Result.error("Unexpected loading state")
                    }
                }
            )

            // Asks the client factory each time it is called, unlike guide and catch-up, which
            // take the provider from the playback cache.
            override fun liveCatalog(): CapabilityResolution<LiveCatalogSource> =
                CapabilityResolution.Available(clients.createStalker(providerId, config, snapshot.configurationGeneration))

            // Uses the same cache key as playback: provider id, config and generation.
            override fun guide(): CapabilityResolution<GuideSource> =
                CapabilityResolution.Available(playbackCache.providerFor(providerId, config, snapshot.configurationGeneration))

            // Catch-up is served by the same cached provider object as the guide.
            override fun catchUp(): CapabilityResolution<CatchUpSource> =
                CapabilityResolution.Available(playbackCache.providerFor(providerId, config, snapshot.configurationGeneration))
        })
    }
}
