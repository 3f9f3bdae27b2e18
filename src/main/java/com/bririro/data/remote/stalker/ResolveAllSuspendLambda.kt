/*
 * Maps each normalized id to the Long that resolver.resolveLocked returns for the fixed provider
 * and content type.
 */
package com.bririro.data.remote.stalker

import com.bririro.domain.model.ContentType

private class ResolveAllSuspendLambda(
    private val normalizedIds: List<String>,
    private val resolver: StalkerRemoteIdentityResolver,
    private val providerId: Long,
    private val contentType: ContentType
) : suspend () -> Map<String, Long> {
    override suspend fun invoke(): Map<String, Long> {
        // Ids resolve one by one in list order; a repeated id keeps its last result.
        return normalizedIds.associateWith { itemKey ->
            resolver.resolveLocked(providerId, contentType, itemKey)
        }
    }
}
