/*
 * Fetches guide programs by channel id; the request overloads resolve the id and forward, and the
 * short fetch also passes the request's limit.
 */
package com.bririro.domain.provider

import com.bririro.domain.model.Program
import com.bririro.domain.model.Result

interface GuideSource {
    suspend fun getEpg(channelId: String): Result<List<Program>>
    suspend fun getEpg(request: GuideRequest): Result<List<Program>> {
        // A null or blank guide id falls back to the stream id, so 42 becomes "42".
        val epgChannelId = request.epgChannelId?.takeIf { it.isNotBlank() } ?: request.streamId.toString()
        return getEpg(epgChannelId)
    }
    suspend fun getShortEpg(channelId: String, limit: Int = 4): Result<List<Program>>
    suspend fun getShortEpg(request: GuideRequest): Result<List<Program>> {
        val epgChannelId = request.epgChannelId?.takeIf { it.isNotBlank() } ?: request.streamId.toString()
        return getShortEpg(epgChannelId, request.limit)
    }
}
