/*
 * Fetches guide programs for many live-stream requests concurrently, then caches all successfully
 * fetched programs and refreshes the cached guide metadata. Every request's Result, failed or not,
 * is returned keyed by its request.
 */
package com.bririro.data.repository

import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Program
import com.bririro.domain.model.Result
import com.bririro.domain.provider.GuideSource
import com.bririro.domain.repository.LiveStreamProgramRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun ProviderRepositoryImpl.getProgramsForLiveStreamsBlock(
    scope: CoroutineScope,
    normalizedRequests: List<LiveStreamProgramRequest>,
    providerId: Long,
    limit: Int,
    guide: GuideSource,
    providerEntity: LegacyProvider
): Map<LiveStreamProgramRequest, Result<List<Program>>> {
    val programResults = run {
        // At most four guide requests run at the same time.
        val parallelDispatcher = Dispatchers.IO.limitedParallelism(4)
        // Each fetch starts as async in the caller's scope; awaitAll keeps input order and fails
        // if any fetch throws, so then no map is returned.
        normalizedRequests
            .map { request ->
                scope.async(parallelDispatcher) {
                    fetchProgramsForRequest(request, providerId, limit, guide, providerEntity)
                }
            }
            .awaitAll()
    }

    // Failed results are dropped and all successful lists are merged into one list.
    val programsToPersist = programResults
        .mapNotNull { (_, result) -> (result as? Result.Success)?.data }
        .flatten()

    // If nothing succeeded, or every success was empty, no caching or metadata refresh happens.
    if (programsToPersist.isEmpty()) {
        return programResults.toMap()
    }

    cacheProgramsForChannels(providerId, programsToPersist)
    refreshCachedEpgMetadata(providerId)
    // If two requests are equal, toMap keeps the later one's result.
    return programResults.toMap()
}
