package com.bririro.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.dao.SyncMetadataDao
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.CategoryImportStageEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.entity.SyncMetadataEntity

@Database(
    entities = [
        ProviderEntity::class,
        CategoryEntity::class,
        CategoryImportStageEntity::class,
        SyncMetadataEntity::class
    ],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class BririRoDatabase : RoomDatabase() {
    abstract fun providerDao(): ProviderDao
    abstract fun syncMetadataDao(): SyncMetadataDao
}
