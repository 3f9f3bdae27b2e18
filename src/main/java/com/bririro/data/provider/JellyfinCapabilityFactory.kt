/*
 * Builds the capabilities of a Jellyfin provider from its snapshot. The configuration is checked
 * first: a snapshot without Jellyfin settings is a configuration error, and a blank token is
 * Restricted. Only a configured, signed-in provider gets an Available set. Its playback turns each
 * request's source into a URL through one session built at create time, while live catalog and
 * guide are always Unsupported.
 */
package com.bririro.data.provider

import com.bririro.data.remote.jellyfin.JellyfinSession
import com.bririro.domain.model.JellyfinConfig
import com.bririro.domain.model.ProviderSnapshot
import com.bririro.domain.model.Result
import com.bririro.domain.provider.CapabilityResolution
import com.bririro.domain.provider.GuideSource
import com.bririro.domain.provider.LiveCatalogSource
import com.bririro.domain.provider.PlaybackCapability
import com.bririro.domain.provider.ProviderCapabilities
import com.bririro.domain.provider.ProviderCapabilityFactory
import com.bririro.domain.provider.ResolvedPlayback
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A Jellyfin server plays its items through their stream URLs under the signed-in user's token;
 * it has no live TV or guide here.
 */
@Singleton
class JellyfinCapabilityFactory @Inject constructor(
    private val clients: TypedProviderClientFactory
) : ProviderCapabilityFactory {
    override fun create(snapshot: ProviderSnapshot): CapabilityResolution<ProviderCapabilities> {
        val config = snapshot.configuration as? JellyfinConfig
            ?: return CapabilityResolution.ConfigurationError("The provider has no Jellyfin settings.")
        // Checked before any session exists, so a provider whose token was cleared yields no
        // capabilities at all.
        if (config.accessToken.isBlank()) return CapabilityResolution.Restricted("Sign in to the Jellyfin server again.")
        val session = JellyfinSession(config.serverUrl.trim().trimEnd('/'), userId = "", accessToken = config.accessToken)
        return CapabilityResolution.Available(object : ProviderCapabilities {
            override fun playback(): CapabilityResolution<PlaybackCapability> = CapabilityResolution.Available(
                PlaybackCapability { request ->
                    // A source that is already a URL plays as it is; otherwise it is the item's id.
                    val url = if ("://" in request.source) request.source else clients.jellyfin.streamUrl(session, request.source)
                    // The container extension passes through from the request unchanged.
                    Result.success(ResolvedPlayback(url = url, containerExtension = request.containerExtension))
                }
            )

            override fun liveCatalog(): CapabilityResolution<LiveCatalogSource> =
                CapabilityResolution.Unsupported("Jellyfin providers have no live TV.")

            override fun guide(): CapabilityResolution<GuideSource> =
                CapabilityResolution.Unsupported("Jellyfin providers have no guide.")
        })
    }
}
