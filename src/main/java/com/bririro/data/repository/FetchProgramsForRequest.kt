/*
 * Fetches guide programs for one live-stream request and returns the result paired with that
 * request, so callers that run many requests concurrently can match each result to its request.
 */
package com.bririro.data.repository

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Program
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import com.bririro.domain.provider.GuideSource
import com.bririro.domain.repository.LiveStreamProgramRequest

internal suspend fun ProviderRepositoryImpl.fetchProgramsForRequest(
    request: LiveStreamProgramRequest,
    providerId: Long,
    limit: Int,
    guide: GuideSource,
    providerEntity: LegacyProvider
): Pair<LiveStreamProgramRequest, Result<List<Program>>> {
    val streamId = request.streamId
    val epgChannelId = request.epgChannelId
    // Only the provider's type is read from the entity; whether it is STALKER_PORTAL is passed on
    // as a flag.
    val isStalkerPortal = providerEntity.type == ProviderType.STALKER_PORTAL
    // The Result is returned unchanged, success or failure.
    return request to fetchProgramsForLiveStream(
        providerId,
        streamId,
        epgChannelId,
        limit,
        guide,
        isStalkerPortal
    )
}
