package com.bririro.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.bririro.data.local.dao.BackupRestoreCheckpointDao
import com.bririro.data.local.dao.BackupRestoreLedgerDao
import com.bririro.data.local.dao.M3uClassificationDao
import com.bririro.data.local.dao.MovieCategoryHydrationDao
import com.bririro.data.local.dao.PluginProviderOwnershipDao
import com.bririro.data.local.dao.ProviderConfigRevisionDao
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.dao.ProviderDeletionCleanupDao
import com.bririro.data.local.dao.ProviderSnapshotDao
import com.bririro.data.local.dao.ProviderWorkflowDao
import com.bririro.data.local.dao.ProviderWorkflowLease
import com.bririro.data.local.dao.RecordingScheduleDao
import com.bririro.data.local.dao.RecordingStorageDao
import com.bririro.data.local.dao.SeriesCategoryHydrationDao
import com.bririro.data.local.dao.StalkerDiscoveryStageDao
import com.bririro.data.local.dao.StalkerIndexJobDao
import com.bririro.data.local.dao.StalkerPortalStateDao
import com.bririro.data.local.dao.StalkerRemoteIdentityDao
import com.bririro.data.local.dao.SyncMetadataDao
import com.bririro.data.local.dao.VodCatalogEntryDao
import com.bririro.data.local.dao.VodCategoryHydrationDao
import com.bririro.data.local.dao.XtreamContentIndexDao
import com.bririro.data.local.dao.XtreamIndexJobDao
import com.bririro.data.local.entity.BackupRestoreCheckpointEntity
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.CategoryImportStageEntity
import com.bririro.data.local.entity.MovieCategoryHydrationEntity
import com.bririro.data.local.entity.ProviderAccountRuntimeEntity
import com.bririro.data.local.entity.ProviderConfigEntity
import com.bririro.data.local.entity.ProviderConfigRevisionEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.entity.RecordingScheduleEntity
import com.bririro.data.local.entity.SeriesCategoryHydrationEntity
import com.bririro.data.local.entity.StalkerIndexJobEntity
import com.bririro.data.local.entity.StalkerPortalStateEntity
import com.bririro.data.local.entity.SyncMetadataEntity
import com.bririro.data.local.entity.VodCatalogEntryEntity
import com.bririro.data.local.entity.VodCategoryHydrationEntity
import com.bririro.data.local.entity.XtreamContentIndexEntity
import com.bririro.data.local.entity.XtreamIndexJobEntity

@Database(
    entities = [
        ProviderEntity::class,
        CategoryEntity::class,
        CategoryImportStageEntity::class,
        SyncMetadataEntity::class,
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
        ProviderWorkflowLease::class
    ],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class BririRoDatabase : RoomDatabase() {
    abstract fun providerDao(): ProviderDao
    abstract fun syncMetadataDao(): SyncMetadataDao
    abstract fun backupRestoreCheckpointDao(): BackupRestoreCheckpointDao
    abstract fun backupRestoreLedgerDao(): BackupRestoreLedgerDao
    abstract fun m3uClassificationDao(): M3uClassificationDao
    abstract fun movieCategoryHydrationDao(): MovieCategoryHydrationDao
    abstract fun pluginProviderOwnershipDao(): PluginProviderOwnershipDao
    abstract fun providerConfigRevisionDao(): ProviderConfigRevisionDao
    abstract fun providerDeletionCleanupDao(): ProviderDeletionCleanupDao
    abstract fun providerSnapshotDao(): ProviderSnapshotDao
    abstract fun providerWorkflowDao(): ProviderWorkflowDao
    abstract fun recordingScheduleDao(): RecordingScheduleDao
    abstract fun recordingStorageDao(): RecordingStorageDao
    abstract fun seriesCategoryHydrationDao(): SeriesCategoryHydrationDao
    abstract fun stalkerDiscoveryStageDao(): StalkerDiscoveryStageDao
    abstract fun stalkerIndexJobDao(): StalkerIndexJobDao
    abstract fun stalkerPortalStateDao(): StalkerPortalStateDao
    abstract fun stalkerRemoteIdentityDao(): StalkerRemoteIdentityDao
    abstract fun vodCatalogEntryDao(): VodCatalogEntryDao
    abstract fun vodCategoryHydrationDao(): VodCategoryHydrationDao
    abstract fun xtreamContentIndexDao(): XtreamContentIndexDao
    abstract fun xtreamIndexJobDao(): XtreamIndexJobDao
}
