package com.bririro.data.sync

import com.bririro.data.local.dao.ProgramDao
import com.bririro.data.local.entity.ProgramEntity
import com.bririro.data.remote.stalker.StalkerProvider
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Result
import com.bririro.domain.model.SyncMetadata
import com.bririro.domain.provider.GuideSource
import com.bririro.domain.repository.EpgRepository
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlin.jvm.internal.Ref

/**
 * How a guide sync ended: the programmes stored and what went wrong on the way.
 */
data class ProviderGuideSyncResult(
    val importedPrograms: Int,
    val warnings: List<String> = emptyList()
)

/**
 * Loads a provider's own guide: an XMLTV document (Xtream's xmltv.php, an M3U header's url-tvg)
 * through the EPG repository, or a portal's guide (its bulk guide, then channel by channel).
 */
@Singleton
class ProviderEpgSyncExecutor @Inject constructor(
    val programDao: ProgramDao,
    val epgRepository: EpgRepository,
    private val syncManager: Provider<SyncManager>
) {
    /**
     * channelKey is the channel's guide key, under which its programmes are stored; the portal
     * names the channel by remoteChannelId.
     */
    data class StalkerGuideRequest(
        val channelKey: String,
        val channelName: String,
        val remoteChannelId: String = channelKey
    )

    /**
     * The portal answers a channel's guide with another channel's listings or without end, so its
     * per-channel guide can't be used.
     */
    class StalkerBrokenPerChannelEpgException(channelName: String) :
        IllegalStateException("The portal's guide for $channelName is not usable")

    fun requireResult(result: Result<*>, message: String) {
        if (result is Result.Error) throw IllegalStateException("$message: ${result.message}", result.exception)
    }

    /**
     * Each channel's stored programmes are replaced by what the portal lists for it; a channel
     * whose guide fails keeps its old programmes and counts as a warning.
     */
    suspend fun syncPortalGuide(
        provider: LegacyProvider,
        source: GuideSource,
        requests: List<StalkerGuideRequest>,
        onProgress: (String) -> Unit
    ): ProviderGuideSyncResult {
        val replacedChannelKeys = mutableSetOf<String>()
        val importedProgramCount = Ref.IntRef()
        val warnings = mutableListOf<String>()
        // A portal's bulk guide comes first; the channels it leaves out are asked one by one.
        val bulkChannelIds = mutableSetOf<String>()
        if (source is StalkerProvider) {
            val bulkBuffer = mutableListOf<ProgramEntity>()
            val aliasToChannelKey = requests.associate { it.remoteChannelId to it.channelKey }
            source.syncStalkerBulkEpg(aliasToChannelKey, bulkChannelIds, replacedChannelKeys, importedProgramCount, bulkBuffer, provider, this)
            if (bulkBuffer.isNotEmpty()) {
                syncStalkerPortalEpgFlushPrograms(bulkBuffer, replacedChannelKeys, importedProgramCount, provider, this)
            }
        }
        requests.filterNot { it.channelKey in bulkChannelIds }.forEachIndexed { index, request ->
            val insertBuffer = mutableListOf<ProgramEntity>()
            val foreignChannelIds = mutableSetOf<String>()
            val perChannelRecordCount = Ref.IntRef()
            when (val programs = source.getEpg(request.remoteChannelId)) {
                is Result.Success -> programs.data.forEach { program ->
                    onStalkerGuideProgram(
                        request, foreignChannelIds, replacedChannelKeys, importedProgramCount, perChannelRecordCount,
                        insertBuffer, provider, this, program
                    )
                }
                is Result.Error -> warnings += "Guide for ${request.channelName} failed: ${programs.message}"
                Result.Loading -> Unit
            }
            if (insertBuffer.isNotEmpty()) {
                syncStalkerPortalEpgFlushPrograms(insertBuffer, replacedChannelKeys, importedProgramCount, provider, this)
            }
            if ((index + 1) % 50 == 0) onProgress("Loading guide... ${index + 1}/${requests.size} channels")
        }
        return ProviderGuideSyncResult(importedProgramCount.element, warnings)
    }

    /**
     * The portal's guide for the provider's stored channels, unless the guide synced within the
     * last GUIDE_FRESH_MILLIS before startedAt and no refresh is forced.
     */
    suspend fun syncStalkerProviderEpg(
        provider: LegacyProvider,
        metadata: SyncMetadata,
        startedAt: Long,
        forceRefresh: Boolean,
        onProgress: (String) -> Unit
    ): ProviderGuideSyncResult {
        if (isGuideFresh(metadata, startedAt, forceRefresh)) return ProviderGuideSyncResult(0)
        return syncManager.get().syncProviderGuide(provider, onProgress)
    }

    /**
     * The guide that the playlist's header names, with the same freshness rule.
     */
    suspend fun syncM3uProviderEpg(
        provider: LegacyProvider,
        metadata: SyncMetadata,
        providerId: Long,
        forceRefresh: Boolean,
        onProgress: (String) -> Unit
    ): ProviderGuideSyncResult {
        if (isGuideFresh(metadata, System.currentTimeMillis(), forceRefresh)) return ProviderGuideSyncResult(0)
        return syncManager.get().syncProviderGuide(provider.copy(id = providerId), onProgress)
    }

    private fun isGuideFresh(metadata: SyncMetadata, now: Long, forceRefresh: Boolean): Boolean =
        !forceRefresh && metadata.lastEpgSync > 0 && now - metadata.lastEpgSync < GUIDE_FRESH_MILLIS

    private companion object {
        const val GUIDE_FRESH_MILLIS = 6L * 60L * 60L * 1_000L
    }
}
