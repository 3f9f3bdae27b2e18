package com.bririro.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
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
import com.bririro.data.local.dao.MovieDao
import com.bririro.data.local.dao.PlaybackHistoryDao
import com.bririro.data.local.dao.ProgramDao
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.dao.ProviderEpgSourceDao
import com.bririro.data.local.dao.SearchHistoryDao
import com.bririro.data.local.dao.SeriesDao
import com.bririro.data.local.dao.SyncMetadataDao
import com.bririro.data.local.dao.VirtualGroupDao
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.CategoryImportStageEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ChannelEpgMappingEntity
import com.bririro.data.local.entity.ChannelFtsEntity
import com.bririro.data.local.entity.ChannelImportStageEntity
import com.bririro.data.local.entity.ChannelPreferenceEntity
import com.bririro.data.local.entity.EpgChannelEntity
import com.bririro.data.local.entity.EpgProgrammeEntity
import com.bririro.data.local.entity.EpgSourceEntity
import com.bririro.data.local.entity.EpisodeEntity
import com.bririro.data.local.entity.FavoriteEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.MovieFtsEntity
import com.bririro.data.local.entity.MovieImportStageEntity
import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.data.local.entity.ProgramEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.entity.ProviderEpgSourceEntity
import com.bririro.data.local.entity.SearchHistoryEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.data.local.entity.SeriesFtsEntity
import com.bririro.data.local.entity.SeriesImportStageEntity
import com.bririro.data.local.entity.SyncMetadataEntity
import com.bririro.data.local.entity.VirtualGroupEntity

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
        SeriesFtsEntity::class
    ],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class BririRoDatabase : RoomDatabase() {
    abstract fun providerDao(): ProviderDao
    abstract fun categoryDao(): CategoryDao
    abstract fun channelDao(): ChannelDao
    abstract fun movieDao(): MovieDao
    abstract fun seriesDao(): SeriesDao
    abstract fun episodeDao(): EpisodeDao
    abstract fun programDao(): ProgramDao
    abstract fun epgSourceDao(): EpgSourceDao
    abstract fun epgChannelDao(): EpgChannelDao
    abstract fun epgProgrammeDao(): EpgProgrammeDao
    abstract fun providerEpgSourceDao(): ProviderEpgSourceDao
    abstract fun channelEpgMappingDao(): ChannelEpgMappingDao
    abstract fun channelPreferenceDao(): ChannelPreferenceDao
    abstract fun virtualGroupDao(): VirtualGroupDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun playbackHistoryDao(): PlaybackHistoryDao
    abstract fun searchHistoryDao(): SearchHistoryDao
    abstract fun syncMetadataDao(): SyncMetadataDao
    abstract fun catalogSyncDao(): CatalogSyncDao
}
