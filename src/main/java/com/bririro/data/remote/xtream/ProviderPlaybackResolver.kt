package com.bririro.data.remote.xtream

import com.bririro.data.provider.ProviderCapabilityResolver
import com.bririro.data.remote.stalker.StalkerUrlFactory
import com.bririro.domain.model.ContentType
import com.bririro.domain.provider.CapabilityResolution
import com.bririro.domain.provider.CatchUpRequest
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Resolves a stream URL through its provider's playback capability and stores what was learned on
 * the way.
 */
@Singleton
class ProviderPlaybackResolver @Inject constructor(
    private val providerCapabilities: ProviderCapabilityResolver,
    private val observationSink: PlaybackObservationCoordinator
) {
    private val registry = PlaybackResolverRegistry(providerCapabilities)

    suspend fun resolve(
        sourceUrl: String,
        providerId: Long,
        streamId: Long?,
        contentType: ContentType,
        containerExtension: String?,
        preferStableUrl: Boolean = false
    ): ResolvedStreamUrl? {
        val resolved = registry.resolve(
            sourceUrl = sourceUrl,
            providerId = providerId,
            streamId = streamId,
            contentType = contentType,
            containerExtension = containerExtension,
            preferStableUrl = preferStableUrl,
            isStalkerSource = StalkerUrlFactory.isInternalStreamUrl(sourceUrl)
        )
        resolved?.observations?.takeIf { it.isNotEmpty() }?.let { observationSink.persist(it) }
        return resolved
    }

    /**
     * The archive addresses of a past programme from the provider's catch-up source; none where
     * the provider has no catch-up or cannot be resolved.
     */
    suspend fun buildCatchUpUrls(providerId: Long, request: CatchUpRequest): List<String> {
        val capabilities = providerCapabilities.resolve(providerId) as? CapabilityResolution.Available ?: return emptyList()
        val source = capabilities.capability.catchUp() as? CapabilityResolution.Available ?: return emptyList()
        return source.capability.buildCatchUpUrls(request)
    }

    fun isInternalStreamUrl(url: String): Boolean =
        XtreamUrlFactory.isInternalStreamUrl(url) || StalkerUrlFactory.isInternalStreamUrl(url)
}
