/*
 * Turns a stored provider snapshot into the capability set of an Xtream account. create checks
 * that the snapshot carries Xtream settings, builds one client from them, and returns an object
 * whose playback resolver and whose catalog, guide and catch-up sources all use that one client.
 * Playback rewrites an internal stream reference into a URL on the account's server and passes any
 * other source through unchanged.
 */
package com.bririro.data.provider

import com.bririro.data.remote.xtream.XtreamUrlFactory
import com.bririro.domain.model.ProviderSnapshot
import com.bririro.domain.model.Result
import com.bririro.domain.model.XtreamConfig
import com.bririro.domain.provider.CapabilityResolution
import com.bririro.domain.provider.CatchUpSource
import com.bririro.domain.provider.GuideSource
import com.bririro.domain.provider.LiveCatalogSource
import com.bririro.domain.provider.PlaybackCapability
import com.bririro.domain.provider.ProviderCapabilities
import com.bririro.domain.provider.ProviderCapabilityFactory
import com.bririro.domain.provider.ResolvedPlayback
import javax.inject.Inject
import javax.inject.Singleton

/**
 * An Xtream account plays its internal stream URLs through the stream paths of its server, and
 * serves its live catalog and short guide.
 */
@Singleton
class XtreamCapabilityFactory @Inject constructor(
    private val clients: TypedProviderClientFactory
) : ProviderCapabilityFactory {
    override fun create(snapshot: ProviderSnapshot): CapabilityResolution<ProviderCapabilities> {
        // A snapshot of another kind, or one without Xtream settings, ends here as a configuration
        // error rather than an exception, and no client is built.
        val config = snapshot.configuration as? XtreamConfig
            ?: return CapabilityResolution.ConfigurationError("The provider has no Xtream settings.")
        // Built once per create call and captured by every capability below, so all of them work
        // through this same instance.
        val client = clients.createXtream(snapshot.provider.id, config)
        return CapabilityResolution.Available(object : ProviderCapabilities {
            override fun playback(): CapabilityResolution<PlaybackCapability> = CapabilityResolution.Available(
                PlaybackCapability { request ->
                    val token = XtreamUrlFactory.parseInternalStreamUrl(request.source)
                    // parseInternalStreamUrl gives null for a source that is not an internal
                    // reference, and that source is then played as given; a parsed token is turned
                    // into a server URL by the client.
                    val url = token?.let(client::buildStreamUrl) ?: request.source
                    // A blank URL, whether from a blank source or from the client, is reported as
                    // an error instead of being handed to the player.
                    if (url.isBlank()) {
                        Result.error("No stream URL to play.")
                    } else {
                        // The token's container extension wins; with no token, or a token without
                        // an extension, the request's own extension is used.
                        Result.success(ResolvedPlayback(url = url, containerExtension = token?.containerExtension ?: request.containerExtension))
                    }
                }
            )

            // The client itself serves as the live catalog, the guide and the catch-up source.
            override fun liveCatalog(): CapabilityResolution<LiveCatalogSource> = CapabilityResolution.Available(client)

            override fun guide(): CapabilityResolution<GuideSource> = CapabilityResolution.Available(client)

            override fun catchUp(): CapabilityResolution<CatchUpSource> = CapabilityResolution.Available(client)
        })
    }
}
