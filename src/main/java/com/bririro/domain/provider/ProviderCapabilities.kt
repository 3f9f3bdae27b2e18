package com.bririro.domain.provider

import com.bririro.domain.model.ProviderSnapshot
import com.bririro.domain.model.Result

/**
 * Turns a playback request into a playable URL.
 */
fun interface PlaybackCapability {
    suspend fun resolve(request: PlaybackRequest): Result<ResolvedPlayback>
}

/**
 * What one provider can do, each capability resolved on its own: a provider kind may lack one, or
 * an account may be barred from it.
 */
interface ProviderCapabilities {
    fun playback(): CapabilityResolution<PlaybackCapability>
    fun liveCatalog(): CapabilityResolution<LiveCatalogSource>
    fun guide(): CapabilityResolution<GuideSource>

    /** The archive's addresses of past programmes; a provider kind without catch-up has none. */
    fun catchUp(): CapabilityResolution<CatchUpSource> = CapabilityResolution.Unsupported("This provider offers no catch-up.")
}

/**
 * Builds the capabilities of providers of one kind from their snapshot.
 */
fun interface ProviderCapabilityFactory {
    fun create(snapshot: ProviderSnapshot): CapabilityResolution<ProviderCapabilities>
}
