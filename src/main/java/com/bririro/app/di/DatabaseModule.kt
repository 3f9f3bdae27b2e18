package com.bririro.app.di

import android.content.Context
import androidx.room.Room
import com.bririro.data.local.BririRoDatabase
import com.bririro.data.local.dao.BackupRestoreCheckpointDao
import com.bririro.data.local.dao.BackupRestoreLedgerDao
import com.bririro.data.local.dao.CatalogSyncDao
import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.ChannelDao
import com.bririro.data.local.dao.ChannelEpgMappingDao
import com.bririro.data.local.dao.ChannelPreferenceDao
import com.bririro.data.local.dao.EpgChannelDao
import com.bririro.data.local.dao.EpgProgrammeDao
import com.bririro.data.local.dao.EpgSourceDao
import com.bririro.data.local.dao.EpisodeDao
import com.bririro.data.local.dao.FavoriteDao
import com.bririro.data.local.dao.M3uClassificationDao
import com.bririro.data.local.dao.MovieCategoryHydrationDao
import com.bririro.data.local.dao.MovieDao
import com.bririro.data.local.dao.PlaybackHistoryDao
import com.bririro.data.local.dao.PluginProviderOwnershipDao
import com.bririro.data.local.dao.ProgramDao
import com.bririro.data.local.dao.ProviderConfigRevisionDao
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.dao.ProviderDeletionCleanupDao
import com.bririro.data.local.dao.ProviderEpgSourceDao
import com.bririro.data.local.dao.ProviderSnapshotDao
import com.bririro.data.local.dao.ProviderWorkflowDao
import com.bririro.data.local.dao.RecordingScheduleDao
import com.bririro.data.local.dao.RecordingStorageDao
import com.bririro.data.local.dao.SearchHistoryDao
import com.bririro.data.local.dao.SeriesCategoryHydrationDao
import com.bririro.data.local.dao.SeriesDao
import com.bririro.data.local.dao.StalkerDiscoveryStageDao
import com.bririro.data.local.dao.StalkerIndexJobDao
import com.bririro.data.local.dao.StalkerPortalStateDao
import com.bririro.data.local.dao.StalkerRemoteIdentityDao
import com.bririro.data.local.dao.SyncMetadataDao
import com.bririro.data.local.dao.VirtualGroupDao
import com.bririro.data.local.dao.VodCatalogEntryDao
import com.bririro.data.local.dao.VodCategoryHydrationDao
import com.bririro.data.local.dao.XtreamContentIndexDao
import com.bririro.data.local.dao.XtreamIndexJobDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * The one Room database of the app and its DAOs. DAOs are not scoped: Room keeps one instance of
 * each per database.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): BririRoDatabase =
        Room.databaseBuilder(context, BririRoDatabase::class.java, "bririro.db").build()

    @Provides
    fun provideProviderDao(db: BririRoDatabase): ProviderDao = db.providerDao()

    @Provides
    fun provideBackupRestoreCheckpointDao(db: BririRoDatabase): BackupRestoreCheckpointDao = db.backupRestoreCheckpointDao()

    @Provides
    fun provideBackupRestoreLedgerDao(db: BririRoDatabase): BackupRestoreLedgerDao = db.backupRestoreLedgerDao()

    @Provides
    fun provideM3uClassificationDao(db: BririRoDatabase): M3uClassificationDao = db.m3uClassificationDao()

    @Provides
    fun providePluginProviderOwnershipDao(db: BririRoDatabase): PluginProviderOwnershipDao = db.pluginProviderOwnershipDao()

    @Provides
    fun provideProviderConfigRevisionDao(db: BririRoDatabase): ProviderConfigRevisionDao = db.providerConfigRevisionDao()

    @Provides
    fun provideProviderDeletionCleanupDao(db: BririRoDatabase): ProviderDeletionCleanupDao = db.providerDeletionCleanupDao()

    @Provides
    fun provideProviderSnapshotDao(db: BririRoDatabase): ProviderSnapshotDao = db.providerSnapshotDao()

    @Provides
    fun provideProviderWorkflowDao(db: BririRoDatabase): ProviderWorkflowDao = db.providerWorkflowDao()

    @Provides
    fun provideRecordingScheduleDao(db: BririRoDatabase): RecordingScheduleDao = db.recordingScheduleDao()

    @Provides
    fun provideRecordingStorageDao(db: BririRoDatabase): RecordingStorageDao = db.recordingStorageDao()

    @Provides
    fun provideStalkerDiscoveryStageDao(db: BririRoDatabase): StalkerDiscoveryStageDao = db.stalkerDiscoveryStageDao()

    @Provides
    fun provideStalkerIndexJobDao(db: BririRoDatabase): StalkerIndexJobDao = db.stalkerIndexJobDao()

    @Provides
    fun provideStalkerPortalStateDao(db: BririRoDatabase): StalkerPortalStateDao = db.stalkerPortalStateDao()

    @Provides
    fun provideStalkerRemoteIdentityDao(db: BririRoDatabase): StalkerRemoteIdentityDao = db.stalkerRemoteIdentityDao()

    @Provides
    fun provideVodCatalogEntryDao(db: BririRoDatabase): VodCatalogEntryDao = db.vodCatalogEntryDao()

    @Provides
    fun provideVodCategoryHydrationDao(db: BririRoDatabase): VodCategoryHydrationDao = db.vodCategoryHydrationDao()

    @Provides
    fun provideMovieCategoryHydrationDao(db: BririRoDatabase): MovieCategoryHydrationDao = db.movieCategoryHydrationDao()

    @Provides
    fun provideSeriesCategoryHydrationDao(db: BririRoDatabase): SeriesCategoryHydrationDao = db.seriesCategoryHydrationDao()

    @Provides
    fun provideXtreamContentIndexDao(db: BririRoDatabase): XtreamContentIndexDao = db.xtreamContentIndexDao()

    @Provides
    fun provideXtreamIndexJobDao(db: BririRoDatabase): XtreamIndexJobDao = db.xtreamIndexJobDao()

    @Provides
    fun provideCategoryDao(db: BririRoDatabase): CategoryDao = db.categoryDao()

    @Provides
    fun provideChannelDao(db: BririRoDatabase): ChannelDao = db.channelDao()

    @Provides
    fun provideMovieDao(db: BririRoDatabase): MovieDao = db.movieDao()

    @Provides
    fun provideSeriesDao(db: BririRoDatabase): SeriesDao = db.seriesDao()

    @Provides
    fun provideEpisodeDao(db: BririRoDatabase): EpisodeDao = db.episodeDao()

    @Provides
    fun provideProgramDao(db: BririRoDatabase): ProgramDao = db.programDao()

    @Provides
    fun provideEpgSourceDao(db: BririRoDatabase): EpgSourceDao = db.epgSourceDao()

    @Provides
    fun provideEpgChannelDao(db: BririRoDatabase): EpgChannelDao = db.epgChannelDao()

    @Provides
    fun provideEpgProgrammeDao(db: BririRoDatabase): EpgProgrammeDao = db.epgProgrammeDao()

    @Provides
    fun provideProviderEpgSourceDao(db: BririRoDatabase): ProviderEpgSourceDao = db.providerEpgSourceDao()

    @Provides
    fun provideChannelEpgMappingDao(db: BririRoDatabase): ChannelEpgMappingDao = db.channelEpgMappingDao()

    @Provides
    fun provideChannelPreferenceDao(db: BririRoDatabase): ChannelPreferenceDao = db.channelPreferenceDao()

    @Provides
    fun provideVirtualGroupDao(db: BririRoDatabase): VirtualGroupDao = db.virtualGroupDao()

    @Provides
    fun provideFavoriteDao(db: BririRoDatabase): FavoriteDao = db.favoriteDao()

    @Provides
    fun providePlaybackHistoryDao(db: BririRoDatabase): PlaybackHistoryDao = db.playbackHistoryDao()

    @Provides
    fun provideSearchHistoryDao(db: BririRoDatabase): SearchHistoryDao = db.searchHistoryDao()

    @Provides
    fun provideSyncMetadataDao(db: BririRoDatabase): SyncMetadataDao = db.syncMetadataDao()

    @Provides
    fun provideCatalogSyncDao(db: BririRoDatabase): CatalogSyncDao = db.catalogSyncDao()
}
