/*
 * Reads and writes providers in the providers table, mapping between entities and LegacyProvider.
 * It also has guide helpers: fetching a live stream's short EPG under the key the guide cache
 * uses, caching programmes grouped by channel, and recording when the guide was last synced. The
 * observed flows drop consecutive equal emissions, so an unchanged provider list does not re-emit.
 */
package com.bririro.data.repository

import com.bririro.data.local.dao.ProgramDao
import com.bririro.data.local.dao.ProviderConfigRevisionDao
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.dao.SyncMetadataDao
import com.bririro.data.local.entity.SyncMetadataEntity
import com.bririro.data.mapper.toDomain
import com.bririro.data.mapper.toEntity
import com.bririro.data.remote.stalker.StalkerPortalStateStore
import com.bririro.data.sync.ProviderWorkflowCommitFence
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Program
import com.bririro.domain.model.ProviderStatus
import com.bririro.domain.model.Result
import com.bririro.domain.provider.GuideRequest
import com.bririro.domain.provider.GuideSource
import com.bririro.domain.repository.ProviderRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Providers as the providers table holds them.
 */
@Singleton
class ProviderRepositoryImpl @Inject constructor(
    internal val providerDao: ProviderDao,
    internal val programDao: ProgramDao,
    private val syncMetadataDao: SyncMetadataDao,
    internal val providerConfigRevisionDao: ProviderConfigRevisionDao,
    internal val providerWorkflowCommitFence: ProviderWorkflowCommitFence,
    internal val stalkerPortalStateStore: StalkerPortalStateStore
) : ProviderRepository {
    /**
     * An edit of a provider's settings waiting for its sync: the edited provider and the
     * configuration revision it was saved under.
     */
    data class PendingProviderEdit(
        val candidate: LegacyProvider,
        val revision: Long
    )

    /**
     * Does nothing when the provider row is gone. Otherwise it reads the row and writes it back
     * whole with the new status.
     */
    internal suspend fun updateProviderSyncStatus(providerId: Long, status: ProviderStatus) {
        providerDao.getById(providerId)?.let { providerDao.update(it.copy(status = status)) }
    }

    /**
     * distinctUntilChanged compares the mapped domain values, so a table write that leaves the
     * active provider equal emits nothing.
     */
    override fun getActiveProvider(): Flow<LegacyProvider?> =
        providerDao.getActive().map { it?.toDomain() }.distinctUntilChanged()

    override fun getProviders(): Flow<List<LegacyProvider>> =
        providerDao.getAll().map { providers -> providers.map { it.toDomain() } }.distinctUntilChanged()

    override suspend fun getProvider(id: Long): LegacyProvider? = providerDao.getById(id)?.toDomain()

    /**
     * The live stream's next programmes from the provider's guide, keyed as the guide cache keys
     * them: by EPG id, or by stream id when there is none. A Stalker portal's guide is always
     * asked by stream id.
     */
    internal suspend fun fetchProgramsForLiveStream(
        providerId: Long,
        streamId: Long,
        epgChannelId: String?,
        limit: Int,
        guide: GuideSource,
        isStalkerPortal: Boolean
    ): Result<List<Program>> {
        // For a Stalker portal, the EPG id is dropped, so the request and the cache key both fall
        // back to the stream id.
        val request = GuideRequest(streamId = streamId, epgChannelId = epgChannelId.takeUnless { isStalkerPortal }, limit = limit)
        // Example: an EPG id "news.hd" is the key. For stream 1234 with a null or blank EPG id,
        // the key is "1234".
        val guideKey = request.epgChannelId?.takeIf { it.isNotBlank() } ?: streamId.toString()
        // Every programme returned is re-keyed to guideKey and the provider. Error results are
        // passed back unchanged.
        return when (val result = guide.getShortEpg(request)) {
            is Result.Success -> Result.success(result.data.map { it.copy(channelId = guideKey, providerId = providerId) })
            else -> result
        }
    }

    /**
     * Programmes are grouped by channelId before caching, so each channel's programmes go
     * together.
     */
    internal suspend fun cacheProgramsForChannels(providerId: Long, programs: List<Program>) =
        cacheProgramsForChannelsBlock(programs.groupBy { it.channelId }, providerId)

    /**
     * Records now as the provider's last guide sync.
     */
    internal suspend fun refreshCachedEpgMetadata(providerId: Long) {
        // With no metadata row yet, a new SyncMetadataEntity for the provider is created and then
        // stamped.
        val metadata = syncMetadataDao.getSync(providerId) ?: SyncMetadataEntity(providerId = providerId)
        syncMetadataDao.insertOrUpdate(metadata.copy(lastEpgSync = System.currentTimeMillis()))
    }

    override suspend fun addProvider(provider: LegacyProvider): Long {
        // The caller's id is discarded. The id that insert returns is the one used for activation
        // and returned to the caller.
        val id = providerDao.insert(provider.copy(id = 0).toEntity())
        // Activation has to follow the insert because markOnlyActive needs the new id. An inactive
        // new provider leaves the current active provider as it is.
        if (provider.isActive) providerDao.markOnlyActive(id)
        return id
    }
}
