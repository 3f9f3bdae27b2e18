package com.bririro.data.manager

import com.bririro.data.local.dao.BackupRestoreLedgerDao
import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.ChannelDao
import com.bririro.data.local.dao.ChannelEpgMappingDao
import com.bririro.data.local.dao.ChannelPreferenceDao
import com.bririro.data.local.dao.EpgSourceDao
import com.bririro.data.local.dao.EpisodeDao
import com.bririro.data.local.dao.FavoriteDao
import com.bririro.data.local.dao.MovieDao
import com.bririro.data.local.dao.PlaybackHistoryDao
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.dao.SearchHistoryDao
import com.bririro.data.local.dao.SeriesDao
import com.bririro.data.local.dao.VirtualGroupDao
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.model.ContentType
import com.bririro.domain.repository.ProviderSnapshotRepository
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Finishes a backup restore whose provider catalogs were not there yet when the backup was
 * restored: the restored sections wait in the ledger until the provider's sync brings the rows
 * they point at.
 */
@Singleton
class PendingBackupRestoreCoordinator @Inject constructor(
    private val ledgerDao: BackupRestoreLedgerDao,
    private val providerDao: ProviderDao,
    private val favoriteDao: FavoriteDao,
    private val virtualGroupDao: VirtualGroupDao,
    private val playbackHistoryDao: PlaybackHistoryDao,
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao,
    private val episodeDao: EpisodeDao,
    private val searchHistoryDao: SearchHistoryDao,
    private val channelPreferenceDao: ChannelPreferenceDao,
    private val channelEpgMappingDao: ChannelEpgMappingDao,
    private val epgSourceDao: EpgSourceDao,
    private val preferencesRepository: PreferencesRepository,
    private val providerSnapshotRepository: ProviderSnapshotRepository,
    private val recordingManager: RecordingManager,
    private val gson: Gson,
    private val categoryDao: CategoryDao
) {
    /**
     * The provider's categories of the type that the restored settings keep hidden, so a sync
     * keeps them hidden when it brings their rows.
     */
    suspend fun requiredHiddenCategoryIds(providerId: Long, type: ContentType): Set<Long> =
        preferencesRepository.getHiddenCategoryIds(providerId, type).first()
}
