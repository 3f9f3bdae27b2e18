package com.bririro.data.remote.stalker

import com.bririro.data.local.dao.StalkerPortalStateDao
import com.bririro.data.local.entity.StalkerPortalStateEntity
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.StalkerCookieMode
import com.bririro.domain.model.StalkerObservationSource
import com.bririro.domain.model.StalkerPlaybackBackendHint
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What the app learns about each provider's portal, kept in its stalker_portal_state row: the
 * load endpoint that answered and the playback settings that worked.
 */
@Singleton
class StalkerPortalStateStore @Inject constructor(
    private val dao: StalkerPortalStateDao,
    private val gson: Gson
) {
    suspend fun restore(providerId: Long): StalkerPortalStateEntity? = dao.get(providerId)

    /**
     * Puts back a state read earlier; with none, the stored one is invalidated.
     */
    suspend fun restore(providerId: Long, state: StalkerPortalStateEntity?) {
        if (state != null) dao.upsert(state) else dao.invalidate(providerId)
    }

    suspend fun recordEndpoint(providerId: Long, loadUrl: String, configurationGeneration: Long) {
        val now = System.currentTimeMillis()
        dao.upsert(
            (dao.get(providerId) ?: emptyState(providerId)).copy(
                workingEndpoint = loadUrl,
                validatedAt = now,
                configurationGeneration = configurationGeneration,
                observationSource = StalkerObservationSource.AUTHENTICATION.name,
                observedAt = now
            )
        )
    }

    suspend fun recordPlayback(
        providerId: Long,
        playbackMode: String,
        endpointPreference: String?,
        cookieMode: StalkerCookieMode,
        backendHint: StalkerPlaybackBackendHint,
        configurationGeneration: Long
    ) {
        val now = System.currentTimeMillis()
        val learning = mapOf(
            "playbackMode" to playbackMode,
            "endpointPreference" to endpointPreference,
            "cookieMode" to cookieMode.name,
            "backendHint" to backendHint.name
        )
        dao.upsert(
            (dao.get(providerId) ?: emptyState(providerId)).copy(
                learningJson = gson.toJson(learning),
                configurationGeneration = configurationGeneration,
                observationSource = StalkerObservationSource.PLAYBACK.name,
                observedAt = now
            )
        )
    }

    private fun emptyState(providerId: Long) = StalkerPortalStateEntity(
        providerId = providerId, workingEndpoint = null, bootstrapRecipe = null, bulkLiveSupported = null,
        bulkLiveCategoryFidelity = null, movieWildcardSupported = null, seriesWildcardSupported = null,
        epgSupported = null, safeMetadataConcurrency = 1, stressCooldownUntil = 0, endpointHealthJson = "{}",
        endpointFailedUntil = 0, validatedAt = 0, schemaVersion = 1, configurationGeneration = 0,
        learningJson = "{}", observationSource = StalkerObservationSource.DISCOVERY.name, observedAt = 0
    )
}

/**
 * Gives each portal item or category key of a provider a stable numeric id: the id the caller
 * already knows for it when given, else one derived from the key, the same on every run.
 */
@Singleton
class StalkerRemoteIdentityResolver @Inject constructor() {
    fun resolveLocked(providerId: Long, contentType: ContentType, itemKey: String, remote: Long? = null): Long {
        if (remote != null) return remote
        itemKey.toLongOrNull()?.takeIf { it > 0 }?.let { return it }
        var hash = 1125899906842597L
        "$providerId:${contentType.name}:$itemKey".forEach { hash = 31 * hash + it.code }
        return (hash and 0x1FFFFFFFFFFFFFL).coerceAtLeast(1L)
    }
}

/**
 * The stored id of a portal's "*" live category, which lists every channel of the portal; no other
 * provider's category has it.
 */
fun portalWildcardLiveCategoryId(providerId: Long): Long =
    StalkerRemoteIdentityResolver().resolveLocked(providerId, ContentType.LIVE, "category:*")
