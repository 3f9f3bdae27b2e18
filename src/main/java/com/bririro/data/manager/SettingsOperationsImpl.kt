/*
 * Carries out settings actions on providers: switching the active one, deleting one with its
 * leftovers handed to a background worker, scheduling full or per-section syncs and cancelling
 * them. Whether a provider is syncing comes from SyncManager's state flow. The Xtream onboarding
 * flow joins provider rows, sync metadata and that live sync state into one phase per Xtream
 * provider that has not yet synced.
 */
package com.bririro.data.manager

import android.content.Context
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.dao.SyncMetadataDao
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.repository.ProviderDeletionCleanupWorker
import com.bririro.data.sync.ProviderSyncWorkScheduler
import com.bririro.data.sync.SyncManager
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.SyncState
import com.bririro.domain.settings.SettingsOperations
import com.bririro.domain.settings.SettingsXtreamLiveOnboarding
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

@Singleton
class SettingsOperationsImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val providerDao: ProviderDao,
    private val preferencesRepository: PreferencesRepository,
    private val providerSyncWorkScheduler: ProviderSyncWorkScheduler,
    private val syncManager: SyncManager,
    private val syncMetadataDao: SyncMetadataDao
) : SettingsOperations {
    override suspend fun setActiveProvider(providerId: Long) {
        // The database flag is set first and the remembered id second, so both name the same
        // provider when this returns.
        providerDao.setActive(providerId)
        preferencesRepository.setLastActiveProviderId(providerId)
    }

    override suspend fun deleteProvider(providerId: Long) {
        // Read before the delete, because the row is gone afterwards.
        val wasActive = providerDao.getById(providerId)?.isActive == true
        providerDao.delete(providerId)
        // The provider's remaining data is cleaned up by a background worker, not within this
        // call.
        ProviderDeletionCleanupWorker.enqueue(context, providerId)
        // Another provider takes over as the active one, so one stays active while any remains.
        if (wasActive) providerDao.getAllSync().firstOrNull()?.let { setActiveProvider(it.id) }
    }

    override fun syncProviderNow(providerId: Long) {
        providerSyncWorkScheduler.scheduleProviderSync(providerId)
    }

    override fun syncProviderSection(providerId: Long, section: String) {
        // "EPG" goes to the background EPG job. Any other section must be a ContentType name,
        // since valueOf throws IllegalArgumentException otherwise, and its index is scheduled with
        // force = true.
        if (section == "EPG") {
            providerSyncWorkScheduler.scheduleBackgroundEpg(providerId)
        } else {
            providerSyncWorkScheduler.scheduleIndex(providerId, ContentType.valueOf(section), force = true)
        }
    }

    /**
     * A provider for which SyncManager has no state flow reads as not syncing.
     */
    override fun isSyncing(providerId: Long): Flow<Boolean> =
        syncManager.syncStateForProvider(providerId)?.map { it == SyncState.Syncing } ?: flowOf(false)

    @OptIn(ExperimentalCoroutinesApi::class)
    override val xtreamLiveOnboarding: Flow<List<SettingsXtreamLiveOnboarding>> =
        combine(providerDao.getAll(), syncMetadataDao.observeAll()) { providers, metadata ->
            val status = metadata.associate { it.providerId to it.lastSyncStatus }
            // Keeps Xtream providers whose lastSyncedAt is still 0, each paired with its last sync
            // status, or null when it has no metadata row.
            providers.filter { it.type == ProviderType.XTREAM_CODES && it.lastSyncedAt == 0L }.map { it.id to status[it.id] }
        }.flatMapLatest { pending ->
            if (pending.isEmpty()) return@flatMapLatest flowOf(emptyList())
            // Joins each pending provider's syncing flow into one list in the order of pending.
            // flatMapLatest drops this inner flow whenever the provider or metadata rows change.
            combine(
                pending.map { (providerId, lastStatus) ->
                    isSyncing(providerId).map { syncing ->
                        val phase = when {
                            // Syncing wins over the stored status. A provider whose last sync was
                            // ERROR shows FETCHING while a new sync runs, and FAILED once it
                            // stops; with no status, or SUCCESS, the phase is STARTING.
                            syncing -> "FETCHING"
                            lastStatus == "ERROR" -> "FAILED"
                            lastStatus == "PARTIAL" -> "INCOMPLETE"
                            else -> "STARTING"
                        }
                        SettingsXtreamLiveOnboarding(providerId, phase)
                    }
                }
            ) { it.toList() }
        }

    override fun cancelSync(providerId: Long) {
        providerSyncWorkScheduler.cancelProviderSync(providerId)
    }
}
