/*
 * Wraps a response handler. For every response other than HTTP 429 Too Many Requests, it sets the
 * shared flag and records network success for the permit before the wrapped block runs; a 429 goes
 * straight to the block.
 */
package com.bririro.data.remote.stalker

import kotlin.jvm.internal.Ref
import okhttp3.Response

internal class TransportAwareStalkerCallBlock(
    private val nonRateLimitedResponseObserved: Ref.BooleanRef,
    private val service: OkHttpStalkerApiService,
    private val permit: StalkerNetworkPermit,
    private val block: suspend (Response) -> Any?,
) : suspend (Response) -> Any? {
    override suspend fun invoke(response: Response): Any? {
    if (response.code != 429) {
        nonRateLimitedResponseObserved.element = true
        service.requestCoordinator.recordNetworkSuccess(permit)
    }
    return block(response)
    }
}
