/*
 * Declares the Room database: every entity table it creates, the Converters used for its enum
 * columns, and one abstract accessor per DAO, which Room implements. EpgResolutionEngine takes
 * seven of these DAO types: channel, channel EPG mapping, EPG channel, EPG programme, programme,
 * provider EPG source and provider snapshot. Adding a table means listing its entity here, and
 * adding a DAO means adding an accessor below.
 */
package com.bririro.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.bririro.data.local.dao.BackupRestoreCheckpointDao
import com.bririro.data.local.dao.BackupRestoreLedgerDao
import com.bririro.data.local.dao.CatalogSyncDao
import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.ChannelDao
import com.bririro.data.local.dao.ChannelEpgMappingDao
import com.bririro.data.local.dao.ChannelPreferenceDao
import com.bririro.data.local.dao.CombinedM3uDao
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
import com.bririro.data.local.dao.ProviderWorkflowLease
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
import com.bririro.data.local.entity.BackupRestoreCheckpointEntity
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.CategoryImportStageEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ChannelEpgMappingEntity
import com.bririro.data.local.entity.ChannelFtsEntity
import com.bririro.data.local.entity.ChannelImportStageEntity
import com.bririro.data.local.entity.ChannelPreferenceEntity
import com.bririro.data.local.entity.CombinedM3uProfileEntity
import com.bririro.data.local.entity.CombinedM3uProfileMemberEntity
import com.bririro.data.local.entity.EpgChannelEntity
import com.bririro.data.local.entity.EpgProgrammeEntity
import com.bririro.data.local.entity.EpgSourceEntity
import com.bririro.data.local.entity.EpisodeEntity
import com.bririro.data.local.entity.FavoriteEntity
import com.bririro.data.local.entity.MovieCategoryHydrationEntity
import com.bririro.data.local.entity.M3uClassificationOverrideEntity
import com.bririro.data.local.entity.M3uClassificationRuleEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.MovieFtsEntity
import com.bririro.data.local.entity.MovieImportStageEntity
import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.data.local.entity.ProgramEntity
import com.bririro.data.local.entity.ProviderAccountRuntimeEntity
import com.bririro.data.local.entity.ProviderConfigEntity
import com.bririro.data.local.entity.ProviderConfigRevisionEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.entity.ProviderEpgSourceEntity
import com.bririro.data.local.entity.RecordingScheduleEntity
import com.bririro.data.local.entity.SearchHistoryEntity
import com.bririro.data.local.entity.SeriesCategoryHydrationEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.data.local.entity.SeriesFtsEntity
import com.bririro.data.local.entity.SeriesImportStageEntity
import com.bririro.data.local.entity.StalkerIndexJobEntity
import com.bririro.data.local.entity.StalkerPortalStateEntity
import com.bririro.data.local.entity.SyncMetadataEntity
import com.bririro.data.local.entity.VirtualGroupEntity
import com.bririro.data.local.entity.VodCatalogEntryEntity
import com.bririro.data.local.entity.VodCategoryHydrationEntity
import com.bririro.data.local.entity.XtreamContentIndexEntity
import com.bririro.data.local.entity.XtreamIndexJobEntity

/**
 * Each class listed becomes a table of this database, and ProviderWorkflowLease is listed even
 * though it is imported from the dao package. The version is 1 and exportSchema is false: any
 * change to a listed entity's columns changes the schema, so the version has to rise, with a
 * migration for databases already on devices, and no schema file is written to check it against.
 */
@Database(
    entities = [
        ProviderEntity::class,
        CategoryEntity::class,
        ChannelEntity::class,
        MovieEntity::class,
        SeriesEntity::class,
        EpisodeEntity::class,
        ProgramEntity::class,
        EpgSourceEntity::class,
        EpgChannelEntity::class,
        EpgProgrammeEntity::class,
        ProviderEpgSourceEntity::class,
        ChannelEpgMappingEntity::class,
        ChannelPreferenceEntity::class,
        VirtualGroupEntity::class,
        FavoriteEntity::class,
        PlaybackHistoryEntity::class,
        SearchHistoryEntity::class,
        SyncMetadataEntity::class,
        CategoryImportStageEntity::class,
        ChannelImportStageEntity::class,
        MovieImportStageEntity::class,
        SeriesImportStageEntity::class,
        ChannelFtsEntity::class,
        MovieFtsEntity::class,
        SeriesFtsEntity::class,
        BackupRestoreCheckpointEntity::class,
        MovieCategoryHydrationEntity::class,
        ProviderAccountRuntimeEntity::class,
        ProviderConfigEntity::class,
        ProviderConfigRevisionEntity::class,
        RecordingScheduleEntity::class,
        SeriesCategoryHydrationEntity::class,
        StalkerIndexJobEntity::class,
        StalkerPortalStateEntity::class,
        VodCatalogEntryEntity::class,
        VodCategoryHydrationEntity::class,
        XtreamContentIndexEntity::class,
        XtreamIndexJobEntity::class,
        ProviderWorkflowLease::class,
        CombinedM3uProfileEntity::class,
        CombinedM3uProfileMemberEntity::class,
        M3uClassificationOverrideEntity::class,
        M3uClassificationRuleEntity::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Registered on the database, so every entity and DAO here stores the listed enum types by
 * constant name.
 */
@TypeConverters(Converters::class)
abstract class BririRoDatabase : RoomDatabase() {
    // Room supplies each accessor's implementation, so callers get DAO instances from the database
    // rather than constructing them.
    abstract fun providerDao(): ProviderDao
    abstract fun categoryDao(): CategoryDao
    // Channels of a provider; EpgResolutionEngine reads them with getByProviderSync.
    abstract fun channelDao(): ChannelDao
    abstract fun movieDao(): MovieDao
    abstract fun seriesDao(): SeriesDao
    abstract fun episodeDao(): EpisodeDao
    // ProgramDao and EpgProgrammeDao are separate types next to the separate ProgramEntity and
    // EpgProgrammeEntity tables, and EpgResolutionEngine holds both.
    abstract fun programDao(): ProgramDao
    abstract fun epgSourceDao(): EpgSourceDao
    // Channels of external guide sources, which EpgResolutionEngine indexes by id and by
    // normalised display name.
    abstract fun epgChannelDao(): EpgChannelDao
    abstract fun epgProgrammeDao(): EpgProgrammeDao
    // The external guide sources assigned to a provider; EpgResolutionEngine takes the order this
    // DAO returns them in as their priority.
    abstract fun providerEpgSourceDao(): ProviderEpgSourceDao
    // channel_epg_mappings, whose automatic rows EpgResolutionEngine.resolveForProvider replaces
    // through deleteAutomaticForProvider and insertAll.
    abstract fun channelEpgMappingDao(): ChannelEpgMappingDao
    abstract fun channelPreferenceDao(): ChannelPreferenceDao
    abstract fun virtualGroupDao(): VirtualGroupDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun playbackHistoryDao(): PlaybackHistoryDao
    abstract fun searchHistoryDao(): SearchHistoryDao
    abstract fun syncMetadataDao(): SyncMetadataDao
    // No entity above carries this DAO's name, so its queries run against tables declared under
    // other entity names.
    abstract fun catalogSyncDao(): CatalogSyncDao
    abstract fun backupRestoreCheckpointDao(): BackupRestoreCheckpointDao
    // Pairs by name with backupRestoreCheckpointDao, but only the checkpoint has an entity of its
    // own name in the list.
    abstract fun backupRestoreLedgerDao(): BackupRestoreLedgerDao
    abstract fun m3uClassificationDao(): M3uClassificationDao
    abstract fun movieCategoryHydrationDao(): MovieCategoryHydrationDao
    abstract fun pluginProviderOwnershipDao(): PluginProviderOwnershipDao
    abstract fun providerConfigRevisionDao(): ProviderConfigRevisionDao
    abstract fun providerDeletionCleanupDao(): ProviderDeletionCleanupDao
    // Injected into EpgResolutionEngine as providerSnapshotDao; it too has no entity of its own
    // name.
    abstract fun providerSnapshotDao(): ProviderSnapshotDao
    // The ProviderWorkflowLease entity is imported from this DAO's package, not from the entity
    // package.
    abstract fun providerWorkflowDao(): ProviderWorkflowDao
    abstract fun recordingScheduleDao(): RecordingScheduleDao
    abstract fun recordingStorageDao(): RecordingStorageDao
    abstract fun seriesCategoryHydrationDao(): SeriesCategoryHydrationDao
    abstract fun stalkerDiscoveryStageDao(): StalkerDiscoveryStageDao
    abstract fun stalkerIndexJobDao(): StalkerIndexJobDao
    abstract fun stalkerPortalStateDao(): StalkerPortalStateDao
    // Neither this nor stalkerDiscoveryStageDao has an entity of its own name; only
    // StalkerIndexJob and StalkerPortalState are listed.
    abstract fun stalkerRemoteIdentityDao(): StalkerRemoteIdentityDao
    abstract fun vodCatalogEntryDao(): VodCatalogEntryDao
    abstract fun vodCategoryHydrationDao(): VodCategoryHydrationDao
    abstract fun xtreamContentIndexDao(): XtreamContentIndexDao
    abstract fun xtreamIndexJobDao(): XtreamIndexJobDao
    // The two CombinedM3uProfile entities have no accessor named after them, and the FTS and
    // import-stage tables have none either.
    abstract fun combinedM3uDao(): CombinedM3uDao
}
