/*
 * Implementers supply the single-URL builder; the default list forms wrap its result as zero or
 * one URLs, and the request overload ignores the source fields.
 */
package com.bririro.domain.provider

interface CatchUpSource {
    suspend fun buildCatchUpUrl(streamId: Long, start: Long, end: Long): String?

    suspend fun buildCatchUpUrls(streamId: Long, start: Long, end: Long): List<String> {
        return buildCatchUpUrl(streamId, start, end)?.let(::listOf).orEmpty()
    }

    suspend fun buildCatchUpUrls(request: CatchUpRequest): List<String> =
        buildCatchUpUrls(request.streamId, request.start, request.end)
}
