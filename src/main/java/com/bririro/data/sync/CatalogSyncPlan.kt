package com.bririro.data.sync

import com.bririro.data.local.dao.SyncMetadataDao
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.ProviderSnapshot
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.SyncMetadata
import com.bririro.domain.provider.CapabilityResolution

/**
 * A section of a provider's catalog that a repair sync brings again.
 */
internal enum class SyncRepairSection { LIVE, EPG, MOVIES, SERIES }

/**
 * Why the live section is synced.
 */
internal enum class XtreamLiveSyncReason { FULL_SYNC, REPAIR }

/**
 * A whole provider sync. onCatalogApplied runs once the catalog is in the database.
 */
internal data class FullProviderSyncRequest(
    val snapshot: ProviderSnapshot,
    val force: Boolean,
    val onProgress: (String) -> Unit,
    val trackInitialLiveOnboarding: Boolean,
    val bootstrap: Boolean,
    val hasProviderOverride: Boolean,
    val onCatalogApplied: suspend () -> Unit
)

internal data class SectionProviderSyncRequest(
    val snapshot: ProviderSnapshot,
    val section: SyncRepairSection,
    val reason: XtreamLiveSyncReason,
    val onProgress: (String) -> Unit
)

internal data class ProviderGuideSyncRequest(
    val provider: LegacyProvider,
    val metadata: SyncMetadata,
    val startedAt: Long,
    val forceRefresh: Boolean,
    val onProgress: (String) -> Unit
)

internal data class XtreamCatalogSyncOperations(
    val syncFull: suspend (FullProviderSyncRequest) -> SyncOutcome,
    val syncLive: suspend (SectionProviderSyncRequest) -> SyncOutcome,
    val syncEpg: suspend (SectionProviderSyncRequest) -> Unit,
    val syncMovies: suspend (SectionProviderSyncRequest) -> SyncOutcome,
    val syncSeries: suspend (SectionProviderSyncRequest) -> SyncOutcome,
    val syncGuide: suspend (ProviderGuideSyncRequest) -> ProviderGuideSyncResult
)

internal data class M3uCatalogSyncOperations(
    val syncFull: suspend (FullProviderSyncRequest) -> SyncOutcome,
    val syncLive: suspend (SectionProviderSyncRequest) -> SyncOutcome,
    val syncEpg: suspend (SectionProviderSyncRequest) -> Unit,
    val syncMovies: suspend (SectionProviderSyncRequest) -> SyncOutcome,
    val syncGuide: suspend (ProviderGuideSyncRequest) -> ProviderGuideSyncResult
)

internal data class JellyfinCatalogSyncOperations(
    val syncFull: suspend (FullProviderSyncRequest) -> SyncOutcome,
    val syncMovies: suspend (SectionProviderSyncRequest) -> SyncOutcome,
    val syncSeries: suspend (SectionProviderSyncRequest) -> SyncOutcome,
    val syncGuide: suspend (ProviderGuideSyncRequest) -> ProviderGuideSyncResult
)

/**
 * The per-provider-type sync methods that CatalogSyncPlanAssembler binds into the registry.
 */
internal interface CatalogSyncPlanDelegate {
    suspend fun syncXtreamFull(request: FullProviderSyncRequest): SyncOutcome
    suspend fun syncXtreamLive(request: SectionProviderSyncRequest): SyncOutcome
    suspend fun syncXtreamEpg(request: SectionProviderSyncRequest)
    suspend fun syncXtreamMovies(request: SectionProviderSyncRequest): SyncOutcome
    suspend fun syncXtreamSeries(request: SectionProviderSyncRequest): SyncOutcome
    suspend fun syncXtreamGuide(request: ProviderGuideSyncRequest): ProviderGuideSyncResult
    suspend fun syncM3uFull(request: FullProviderSyncRequest): SyncOutcome
    suspend fun syncM3uLive(request: SectionProviderSyncRequest): SyncOutcome
    suspend fun syncM3uEpg(request: SectionProviderSyncRequest)
    suspend fun syncM3uMovies(request: SectionProviderSyncRequest): SyncOutcome
    suspend fun syncM3uGuide(request: ProviderGuideSyncRequest): ProviderGuideSyncResult
    suspend fun syncStalkerFull(request: FullProviderSyncRequest): SyncOutcome
    suspend fun syncStalkerLive(request: SectionProviderSyncRequest): SyncOutcome
    suspend fun syncStalkerEpg(request: SectionProviderSyncRequest)
    suspend fun syncStalkerMovies(request: SectionProviderSyncRequest): SyncOutcome
    suspend fun syncStalkerSeries(request: SectionProviderSyncRequest): SyncOutcome
    suspend fun syncStalkerGuide(request: ProviderGuideSyncRequest): ProviderGuideSyncResult
    suspend fun syncJellyfinFull(request: FullProviderSyncRequest): SyncOutcome
    suspend fun syncJellyfinMovies(request: SectionProviderSyncRequest): SyncOutcome
    suspend fun syncJellyfinSeries(request: SectionProviderSyncRequest): SyncOutcome
    suspend fun syncJellyfinGuide(request: ProviderGuideSyncRequest): ProviderGuideSyncResult
}

/**
 * Each provider type's operations; a section the type does not have is Unsupported.
 */
internal class CatalogSyncPlanRegistry(
    private val xtream: XtreamCatalogSyncOperations,
    private val m3u: M3uCatalogSyncOperations,
    private val stalker: StalkerCatalogSyncOperations,
    private val jellyfin: JellyfinCatalogSyncOperations
) {
    fun full(type: ProviderType): suspend (FullProviderSyncRequest) -> SyncOutcome = when (type) {
        ProviderType.XTREAM_CODES -> xtream.syncFull
        ProviderType.M3U -> m3u.syncFull
        ProviderType.STALKER_PORTAL -> stalker.full
        ProviderType.JELLYFIN -> jellyfin.syncFull
    }

    fun section(type: ProviderType, section: SyncRepairSection): (suspend (SectionProviderSyncRequest) -> SyncOutcome)? = when (type) {
        ProviderType.XTREAM_CODES -> when (section) {
            SyncRepairSection.LIVE -> xtream.syncLive
            SyncRepairSection.EPG -> { request -> xtream.syncEpg(request); SyncOutcome() }
            SyncRepairSection.MOVIES -> xtream.syncMovies
            SyncRepairSection.SERIES -> xtream.syncSeries
        }
        ProviderType.M3U -> when (section) {
            SyncRepairSection.LIVE -> m3u.syncLive
            SyncRepairSection.EPG -> { request -> m3u.syncEpg(request); SyncOutcome() }
            // The playlist's series come in the same pass as its movies.
            SyncRepairSection.MOVIES, SyncRepairSection.SERIES -> m3u.syncMovies
        }
        ProviderType.STALKER_PORTAL -> when (section) {
            SyncRepairSection.LIVE -> stalker.live
            SyncRepairSection.EPG -> { request -> stalker.epg(request); SyncOutcome() }
            SyncRepairSection.MOVIES -> stalker.movies
            SyncRepairSection.SERIES -> stalker.series
        }
        ProviderType.JELLYFIN -> when (section) {
            SyncRepairSection.MOVIES -> jellyfin.syncMovies
            SyncRepairSection.SERIES -> jellyfin.syncSeries
            else -> null
        }
    }

    fun guide(type: ProviderType): suspend (ProviderGuideSyncRequest) -> ProviderGuideSyncResult = when (type) {
        ProviderType.XTREAM_CODES -> xtream.syncGuide
        ProviderType.M3U -> m3u.syncGuide
        ProviderType.STALKER_PORTAL -> stalker.guide
        ProviderType.JELLYFIN -> jellyfin.syncGuide
    }
}

internal object CatalogSyncPlanFactory {
    fun create(
        xtream: XtreamCatalogSyncOperations,
        m3u: M3uCatalogSyncOperations,
        stalker: StalkerCatalogSyncOperations,
        jellyfin: JellyfinCatalogSyncOperations
    ): CatalogSyncPlanRegistry = CatalogSyncPlanRegistry(xtream, m3u, stalker, jellyfin)
}

/**
 * Runs a provider's sync through the plan registry of its type.
 */
internal class SyncCoordinator(private val registry: CatalogSyncPlanRegistry) {
    suspend fun syncFull(request: FullProviderSyncRequest): CapabilityResolution<SyncOutcome> =
        CapabilityResolution.Available(registry.full(request.snapshot.provider.type)(request))

    suspend fun syncSection(request: SectionProviderSyncRequest): CapabilityResolution<SyncOutcome> {
        val type = request.snapshot.provider.type
        val operation = registry.section(type, request.section)
            ?: return CapabilityResolution.Unsupported("${type.name} has no ${request.section.name.lowercase()} section")
        return CapabilityResolution.Available(operation(request))
    }
}

/**
 * SyncManager's sync methods as the plan binds them; every type runs the staged catalog sync.
 */
internal class SyncManagerCatalogSyncPlanDelegate(private val manager: SyncManager) : CatalogSyncPlanDelegate {
    private suspend fun provider(snapshot: ProviderSnapshot): LegacyProvider =
        manager.loadCompatibilityProvider(snapshot.provider.id) ?: throw IllegalStateException("Provider ${snapshot.provider.id} not found")

    private suspend fun full(request: FullProviderSyncRequest): SyncOutcome =
        manager.syncProviderCatalog(provider(request.snapshot), request.onProgress).also { request.onCatalogApplied() }

    private suspend fun section(request: SectionProviderSyncRequest, type: ContentType): SyncOutcome =
        manager.syncProviderSection(provider(request.snapshot), type, request.onProgress)

    private suspend fun guide(request: SectionProviderSyncRequest) {
        manager.syncProviderGuide(provider(request.snapshot), request.onProgress)
    }

    private suspend fun guide(request: ProviderGuideSyncRequest): ProviderGuideSyncResult =
        manager.syncProviderGuide(request.provider, request.onProgress)

    override suspend fun syncXtreamFull(request: FullProviderSyncRequest) = full(request)
    override suspend fun syncXtreamLive(request: SectionProviderSyncRequest) = section(request, ContentType.LIVE)
    override suspend fun syncXtreamEpg(request: SectionProviderSyncRequest) = guide(request)
    override suspend fun syncXtreamMovies(request: SectionProviderSyncRequest) = section(request, ContentType.MOVIE)
    override suspend fun syncXtreamSeries(request: SectionProviderSyncRequest) = section(request, ContentType.SERIES)
    override suspend fun syncXtreamGuide(request: ProviderGuideSyncRequest) = guide(request)
    override suspend fun syncM3uFull(request: FullProviderSyncRequest) = full(request)
    override suspend fun syncM3uLive(request: SectionProviderSyncRequest) = section(request, ContentType.LIVE)
    override suspend fun syncM3uEpg(request: SectionProviderSyncRequest) = guide(request)
    override suspend fun syncM3uMovies(request: SectionProviderSyncRequest) = section(request, ContentType.MOVIE)
    override suspend fun syncM3uGuide(request: ProviderGuideSyncRequest) = guide(request)
    override suspend fun syncStalkerFull(request: FullProviderSyncRequest) = full(request)
    override suspend fun syncStalkerLive(request: SectionProviderSyncRequest) = section(request, ContentType.LIVE)
    override suspend fun syncStalkerEpg(request: SectionProviderSyncRequest) = guide(request)
    override suspend fun syncStalkerMovies(request: SectionProviderSyncRequest) = section(request, ContentType.MOVIE)
    override suspend fun syncStalkerSeries(request: SectionProviderSyncRequest) = section(request, ContentType.SERIES)
    override suspend fun syncStalkerGuide(request: ProviderGuideSyncRequest) = guide(request)
    override suspend fun syncJellyfinFull(request: FullProviderSyncRequest) = full(request)
    override suspend fun syncJellyfinMovies(request: SectionProviderSyncRequest) = section(request, ContentType.MOVIE)
    override suspend fun syncJellyfinSeries(request: SectionProviderSyncRequest) = section(request, ContentType.SERIES)
    override suspend fun syncJellyfinGuide(request: ProviderGuideSyncRequest) = guide(request)
}

/**
 * What the sync publishes besides the catalog: when the movie index was last rebuilt.
 */
internal class SyncStatusPublicationCoordinator(private val manager: SyncManager) {
    suspend fun markMovieIndexRebuildAttempt(providerId: Long, now: Long) {
        val job = manager.xtreamIndexJobDao.get(providerId, ContentType.MOVIE.name) ?: return
        manager.xtreamIndexJobDao.upsert(job.copy(lastAttemptAt = now, updatedAt = now))
    }
}
