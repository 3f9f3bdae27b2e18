package com.bririro.domain.provider

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result

/**
 * Resolves the URL the player is about to open through the provider and stores what was learned.
 */
interface PlayerPlaybackResolver {
    /**
     * A success carrying null means nothing was resolved. Errors carry a PlayerCredentialFailure or
     * PlayerPlaybackResolutionFailure as their exception.
     */
    suspend fun resolveAndCommitMetadata(
        rawUrl: String,
        providerId: Long?,
        streamId: Long?,
        contentType: ContentType,
        containerExtension: String?
    ): Result<ResolvedPlayback?>

    /**
     * True for the app's internal provider URLs, which the player can never open directly.
     */
    fun isInternalStreamUrl(url: String): Boolean

    /**
     * The provider's archive addresses of a past programme (CatchUpSource), best first; empty where
     * the provider offers no catch-up.
     */
    suspend fun buildCatchUpUrls(providerId: Long, request: CatchUpRequest): List<String> = emptyList()
}
