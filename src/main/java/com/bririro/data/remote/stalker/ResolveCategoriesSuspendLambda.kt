/*
 * Maps each category id to the Long that resolver.resolveLocked returns for the fixed provider and
 * content type, passing the preferred value for that id.
 */
package com.bririro.data.remote.stalker

import com.bririro.domain.model.ContentType

private class ResolveCategoriesSuspendLambda(
    private val normalized: List<Pair<String, String>>,
    private val resolver: StalkerRemoteIdentityResolver,
    private val providerId: Long,
    private val contentType: ContentType,
    private val preferred: Map<String, Long>
) : suspend () -> Map<String, Long> {
    override suspend fun invoke(): Map<String, Long> {
        // The second element of each pair is ignored, and a repeated category id keeps the result
        // of its last pair.
        return normalized.associate { (categoryId, _) ->
            val remote = preferred[categoryId]
            categoryId to resolver.resolveLocked(
                providerId, contentType, categoryId, remote
            )
        }
    }
}
